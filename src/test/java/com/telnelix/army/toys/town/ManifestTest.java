/*
 * Parses src/main/AndroidManifest.xml, resolved from the working directory. It collects the
 * android:name of every permission element and checks that Manifest.permission.town is among them.
 */
package com.telnelix.army.toys.town;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ManifestTest {

    @Test
    public void appManifestDeclaresThePermission() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getAttributeNS below would not match the android-prefixed
        // name attribute.
        factory.setNamespaceAware(true);
        NodeList permissions = factory.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"))
                .getElementsByTagName("permission");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < permissions.getLength(); i++) {
            names.add(((Element) permissions.item(i)).getAttributeNS("http://schemas.android.com/apk/res/android", "name"));
        }
        // Manifest is not imported, so this is the Manifest class of this package, not
        // android.Manifest.
        assertTrue(names.contains(Manifest.permission.town));
    }
}

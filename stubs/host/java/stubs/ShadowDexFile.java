/*
 * Stand-in for the host's part (Android's dalvik.system.DexFile) under Robolectric: Sugar ORM finds
 * its tables by listing the classes of the APK's dex file, which Robolectric does not fill. This
 * shadow lists the app's classes from the class path instead. Registered for every Robolectric run
 * in robolectric.properties.
 */
package stubs;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * Ignores the file name and lists the app package's classes from class path directories, where
 * Android's DexFile opens the file and lists its own classes.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Set<String> names = new LinkedHashSet<String>();
		Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(pkg.replace('.', '/'));
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			if ("file".equals(root.getProtocol())) {
				list(new File(root.toURI()), pkg, names);
			}
		}
		return Collections.enumeration(names);
	}

	private static void list(File dir, String pkg, Set<String> names) {
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				list(f, pkg + "." + name, names);
			} else if (name.endsWith(".class")) {
				names.add(pkg + "." + name.substring(0, name.length() - 6));
			}
		}
	}
}

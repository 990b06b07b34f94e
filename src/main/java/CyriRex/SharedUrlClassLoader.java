package CyriRex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SharedUrlClassLoader extends URLClassLoader
{
	/**
	 * One loader per normalized path key, shared by all callers. Access is guarded by
	 * synchronizing on this table.
	 */
	private static Hashtable loaders = new Hashtable();

	public SharedUrlClassLoader(URL[] urls, ClassLoader parentLoader)
	{
		super(urls, parentLoader);
	}

	/**
	 * Returns the class loader associated with the normalized target path,
	 * creating one if needed, and adds the target file's URL to it.
	 *
	 * @param targetPath target file to load new classes from
	 */
	public static SharedUrlClassLoader getOrCreate(String targetPath)
		throws Exception
	{
		SharedUrlClassLoader loader;
		String key = SettingsUtil.toKey(SettingsUtil.normalizePath(targetPath));
		synchronized (loaders)
		{
			File target = new File(targetPath);
			URL url = target.toURI().toURL();
			if (loaders.containsKey(key))
				loader = (SharedUrlClassLoader) loaders.get(key);
			else
			{
				loader = create(new URL[]{url}, Thread.currentThread().getContextClassLoader());
				loaders.put(key, loader);
			}
			// This runs for an existing loader too. addURL skips URLs already present, so repeated
			// calls add nothing.
			loader.addURL(url);
		}
		return loader;
	}

	@Override
	public void addURL(URL url)
	{
		// The check scans the current URLs, so a URL is only added once.
		List<URL> urls = Arrays.asList(getURLs());
		if (!urls.contains(url))
			super.addURL(url);
	}

	/**
	 * Creates the loader inside a privileged action.
	 */
	public static SharedUrlClassLoader create(final URL[] urls, final ClassLoader loader)
	{
		// The loader is created inside doPrivileged, and a ChildFirstClassLoader is what gets
		// returned.
		return (SharedUrlClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
			public SharedUrlClassLoader createLoader() {
				return new ChildFirstClassLoader(urls, loader);
			}

			@Override
			public Object run() {
				return createLoader();
			}
		});
	}
}

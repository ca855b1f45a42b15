/*
 * Resolves two kinds of lookup. navigate turns a jar path into a JarResolver, resolving the path
 * against the root directory when it is not absolute. Resolvers are cached by resolved location,
 * and a jar that fails to load becomes a ProcessingException. resolveIndexed first checks that the
 * feature flag tied to the description code is enabled. It then loads the named class through this
 * class's own class loader, returning null when the class or one of its dependencies is missing.
 */
package TelveTra;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

class ClassFinder
    implements Resolver
{
    //  Cache the returned resolver for others.
    //
    private Hashtable loadedJars;

    private String rootDirectory;

    private JarLoader jarLoader;

    public ClassFinder(
        String rootDirectory,
        JarLoader jarLoader) {
        this.loadedJars = new Hashtable();
        this.rootDirectory = rootDirectory;
        this.jarLoader = jarLoader;
    }

    @Override
    public Resolver navigate(
        String modifier)
        throws ProcessingException
    {
        JarResolver res = null;

        String rootDir = this.rootDirectory;
        String location = modifier;

        // The cache key is the location after resolving against rootDirectory, not the raw
        // modifier string.
        boolean isRelativePath = isRelativePath(modifier);
        if (isRelativePath) {
            location = ColumnRefParser.resolvePath(rootDir, modifier);
        }

        res = (JarResolver)
                this.loadedJars.get(location);

        // Only a cache miss builds a JarResolver, and it is cached only after it loads, so a
        // failed jar is attempted again on the next call.
        if (res == null) {
            try {
                res =
                    new JarResolver(
                        location,
                        this.jarLoader);
            }
            catch (IOException ioe) {
                throw new ProcessingException(
                    "rsb:typefinder",
                    "Could not load Jar file '" +
                    location + "'. Reason: " +
                    ioe.getMessage());
            }

            this.loadedJars.put(location, res);
        }

        return res;
    }

    @Override
    public ResolvedItem resolveIndexed(
        String anchor,
        int description)
        throws ProcessingException
    {
        ResolvedItem result = null;

        boolean isFunction =
            (description == 1);

        // Description 1 needs feature flag 2, descriptions 2, 3 and 4 need flag 3, and 5 needs
        // flag 4; any other value passes without a flag check.
        if (isFunction && (FeatureFlags.isEnabled(2) == false))
            return null;

        boolean isProcedure =
            ((description == 2) ||
             (description == 4) ||
             (description == 3));

        if (isProcedure && (FeatureFlags.isEnabled(3) == false))
            return null;

        boolean isTypeName =
            (description == 5);

        if (isTypeName && (FeatureFlags.isEnabled(4) == false))
            return null;

        result = new ResolvedItem();

        // Passing true makes Class.forName initialize the class; both catch blocks turn a failed
        // lookup into a null result instead of an exception.
        try {
            result.type =
                Class.forName(
                    anchor,
                    true,
                    this.getClass().getClassLoader());
        }
        catch (ClassNotFoundException cnfe) {
            result = null;
        }
        catch (NoClassDefFoundError ncdfe) {
            result = null;
        }

        return result;
    }

    private boolean isRelativePath(String relativePath)
    {
        File file = new File(relativePath);
        return file.isAbsolute() == false;
    }
}

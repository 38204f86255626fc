/*
 * Stand-in for the legacy launcher, which the real host supplies. It does the host's part for a
 * coremod and no more: creates each plugin named in fml.coreMods.load, registers the transformers
 * that the plugin names, then loads and initialises each class named in args through a class loader
 * that passes every class it defines through those transformers. No game, mods folder or tweakers.
 */
package net.minecraft.launchwrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

public final class Launch
{
    public static void main(final String[] args) throws ReflectiveOperationException
    {
        final var loader = new LaunchClassLoader();
        for(final var pluginName : System.getProperty("fml.coreMods.load", "").split(","))
            if(!pluginName.isEmpty())
            {
                final var plugin = (IFMLLoadingPlugin)Class.forName(pluginName, true, loader).getDeclaredConstructor().newInstance();
                for(final var transformerName : plugin.getASMTransformerClass())
                    loader.transformers.add((IClassTransformer)Class.forName(transformerName, true, loader).getDeclaredConstructor().newInstance());
            }
        for(final var className : args) Class.forName(className, true, loader);
    }

    /**
     * Defines classes itself from the class path's bytes, except those of the packages that the host
     * and its transformers share, which are left to the parent.
     */
    private static final class LaunchClassLoader extends ClassLoader
    {
        private static final String[] PARENT_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "org.objectweb.asm.", "net.minecraft.launchwrapper.", "net.minecraftforge.fml.relauncher."};

        private final List<IClassTransformer> transformers = new ArrayList<>();

        LaunchClassLoader()
        {
            super(Launch.class.getClassLoader());
        }

        @Override
        protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException
        {
            for(final var prefix : PARENT_PACKAGES)
                if(name.startsWith(prefix)) return super.loadClass(name, resolve);
            final var loaded = findLoadedClass(name);
            return loaded != null ? loaded : findClass(name);
        }

        @Override
        protected Class<?> findClass(final String name) throws ClassNotFoundException
        {
            // Nothing is obfuscated here, so name and transformedName are both the dotted name.
            try(final var in = getParent().getResourceAsStream(name.replace('.', '/') + ".class"))
            {
                if(in == null) throw new ClassNotFoundException(name);
                var bytes = in.readAllBytes();
                for(final var transformer : transformers) bytes = transformer.transform(name, name, bytes);
                return defineClass(name, bytes, 0, bytes.length);
            }
            catch(final IOException e)
            {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}

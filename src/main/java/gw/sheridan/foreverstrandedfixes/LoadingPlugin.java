/*
 * The coremod's loading plugin. The launcher creates it from the jar manifest's FMLCorePlugin
 * attribute, or from fml.coreMods.load in a development run, and registers the transformer it names.
 */
package gw.sheridan.foreverstrandedfixes;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

public final class LoadingPlugin implements IFMLLoadingPlugin
{
    @Override
    public String[] getASMTransformerClass()
    {
        return new String[] {QuestingTransformer.class.getName()};
    }

    // This coremod has no mod container, setup class or access transformer.
    @Override
    public String getModContainerClass()
    {
        return null;
    }

    @Override
    public String getSetupClass()
    {
        return null;
    }

    @Override
    public String getAccessTransformerClass()
    {
        return null;
    }

    // The launcher's data (its locations and the obfuscation state) isn't needed.
    @Override
    public void injectData(final Map<String, Object> data)
    {
    }
}

/*
 * Stand-in for Forge's loading plugin interface, which the real host supplies: the five methods
 * that the launcher calls on a coremod's plugin.
 */
package net.minecraftforge.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin
{
    String[] getASMTransformerClass();

    String getModContainerClass();

    String getSetupClass();

    void injectData(Map<String, Object> data);

    String getAccessTransformerClass();
}

/*
 * Stand-in for the legacy launcher's class transformer interface, which the real launcher supplies.
 * Only the member that the coremod implements is here.
 */
package net.minecraft.launchwrapper;

public interface IClassTransformer
{
    byte[] transform(String name, String transformedName, byte[] basicClass);
}

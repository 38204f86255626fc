/*
 * Stand-in for the questing mod's registry storage, which the mod supplies. Values are found by ID,
 * so an ID can be at or past the count.
 */
package betterquesting.api.storage;

public interface IRegStorageBase<K, V>
{
    int size();

    V getValue(K key);
}

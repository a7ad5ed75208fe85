/*
 * Base for a provider configuration tied to one ConfigNode. store swaps in a new node from the
 * supplier and writes into it; save rewrites the current node.
 */
package norterex;

import java.util.function.Supplier;

public abstract class ProviderConfiguration {
    private ConfigNode node;

    protected ProviderConfiguration(ConfigNode node) {
        this.node = node;
    }

    public abstract String getProviderId();

    protected abstract void write(ConfigNode node);

    public ConfigNode store(Supplier<ConfigNode> newNode) {
        node = newNode.get();
        write(node);
        return node;
    }

    public void save() {
        write(node);
    }
}

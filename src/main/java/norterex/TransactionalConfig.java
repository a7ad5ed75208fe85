package norterex;

import java.util.function.Supplier;

public interface TransactionalConfig {
    // Runs the action under the store's lock; changes are written when the outermost update ends.
    Object update(Supplier action);
}

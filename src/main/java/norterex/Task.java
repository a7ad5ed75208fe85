/*
 * A Runnable whose run only calls the subclass's updateRepositoryUrl.
 */
package norterex;

public abstract class Task implements Runnable {
    @Override
    public void run() {
        updateRepositoryUrl();
    }

    protected abstract void updateRepositoryUrl();
}

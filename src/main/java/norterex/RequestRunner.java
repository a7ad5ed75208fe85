package norterex;

// A check run off the UI thread; the password that passed is stored in UserSettings.
public final class RequestRunner {
    public interface Check {
        String run(String password) throws Exception;
    }

    private final UserSettings settings;
    final String key;
    private final Check check;
    private volatile String password;
    private volatile String result;

    public RequestRunner(UserSettings settings, String key, Check check) {
        this.settings = settings;
        this.key = key;
        this.check = check;
        password = settings.get(key);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPasswordSet() {
        return password != null;
    }

    public boolean isKeySet() {
        return result != null;
    }

    public String getResult() {
        return result;
    }

    // Hands on what the runner holds: its password becomes its result.
    public void run(CallbackContext context, Callback callback) {
        result = password;
        context.success(callback);
    }

    // On failure the error is reported and the callback never runs.
    public void start(CallbackContext context, Callback callback) {
        String secret = password;
        new Thread(() -> {
            try {
                String answer = check.run(secret);
                settings.put(key, secret);
                result = answer;
                context.success(callback);
            } catch (Exception e) {
                context.failure(e);
            }
        }, "request-runner").start();
    }
}

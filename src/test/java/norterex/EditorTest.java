/*
 * Drives GitHubConfigurationEditor, Main and LoginAction through real SWT widgets, against a
 * GitHub stub process started once for the class. Each test builds an editor in a fresh shell with
 * editor(), finds controls by their visible text with find(), and changes them while firing the
 * events by hand. It then uses spin() to pump the event loop until asynchronous checks finish.
 * Message boxes are read and answered through answerDialog. Every shell is disposed after each
 * test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest {
    @TempDir
    Path dir;
    /**
     * Set by each editor() call; the first test points it at Main's window instead.
     */
    Shell shell;
    UserSettings settings;
    /**
     * A raw list shared by every editor() call within one test, because it belongs to the test
     * instance.
     */
    final List configurations = new ArrayList();
    /**
     * The label that the editors' checks write to, on its own shell. That shell is created with
     * the test instance, before Main's window.
     */
    final Label messages = new Label(new Shell(), SWT.NONE);
    /**
     * Set by the callbacks passed to validateThen and validateThenLoad.
     */
    boolean done;

    @BeforeAll
    static void startStub() throws Exception {
        // Runs the stub as a single-file source program with the same JVM that runs the tests.
        Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/GitHubStub.java", "0", "good").start();
        // The stub is killed when the test JVM exits, not after this class.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // The first line the stub prints is taken as its port on 127.0.0.1.
        String url = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        System.setProperty("norterex.github.api", url);
        // Both the API base and the web base point at the stub; LoginAction reads the web base on
        // each Login press.
        System.setProperty("norterex.github.web", url);
    }

    @AfterEach
    void closeAll() {
        // Also disposes message boxes that a test left open, so they cannot be mistaken for the
        // next test's dialog.
        for (Shell each : Display.getDefault().getShells()) {
            each.dispose();
        }
    }

    /**
     * Each call makes a new shell and a new UserSettings over the temp folder, so the editor sees
     * what earlier steps saved. professional chooses the licence, and skipPublicSignup is the
     * editor's first argument.
     */
    GitHubConfigurationEditor editor(boolean professional, boolean skipPublicSignup) {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        settings = new UserSettings(dir);
        GitHubConfigurationEditor editor = new GitHubConfigurationEditor(skipPublicSignup, new Preferences(),
                new GitHubConfiguration(settings).getRequestRunner(), settings, new LicenseInfo(professional), configurations,
                new ConfigurationStore(dir.resolve("hosting-providers.yml")), null, new UiContext(shell));
        editor.createControl(new ControlContext(0), shell);
        editor.registerCheckingEditors(new EditorRegistry(messages));
        // A fixed size and a full layout give controls real positions, which the licence test
        // compares.
        shell.setSize(700, 700);
        shell.layout(true, true);
        return editor;
    }

    /**
     * Fails after 1000 rounds of at least 10 ms each, so a little over ten seconds. Each round
     * first dispatches every pending event, including asyncExec work, and then checks the
     * condition again.
     */
    static void spin(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; !until.getAsBoolean(); i++) {
            assertTrue(i < 1000, "timed out");
            while (Display.getDefault().readAndDispatch()) {
            }
            Thread.sleep(10);
        }
    }

    // The text of the message box that opens; its button named answer is then pressed.
    String answerDialog(String answer) throws InterruptedException {
        // Message boxes are child shells of the editor's shell; the first one open is used.
        spin(() -> shell.getShells().length > 0);
        Shell dialog = shell.getShells()[0];
        // Child 0 is the icon label and child 1 the message label, matching the order
        // MessageDialog builds them in.
        String text = ((Label) dialog.getChildren()[1]).getText();
        // Sends Selection to the button, which disposes the box and notifies its listeners with
        // the button's answer.
        find(dialog, answer).notifyListeners(SWT.Selection, new Event());
        return text;
    }

    // The button or link whose text starts so, or the text field of the label.
    static Control find(Composite parent, String text) {
        // Searches depth-first and returns the first match. A label is matched on its exact text
        // and yields its parent's second child, which in a TextField is the Text. A button is
        // matched by prefix, so "Use a GitHub" finds the enterprise box, and a link by substring.
        for (Control each : parent.getChildren()) {
            if (each instanceof Label && ((Label) each).getText().equals(text)) {
                return parent.getChildren()[1];
            }
            if (each instanceof Button && ((Button) each).getText().startsWith(text) || each instanceof Link && ((Link) each).getText().contains(text)) {
                return each;
            }
            Control found = each instanceof Composite ? find((Composite) each, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * setText fires Modify, so the checks react as they would to typing.
     */
    void set(String label, String value) {
        ((Text) find(shell, label)).setText(value);
    }

    void check(String text, boolean selected) {
        Button box = (Button) find(shell, text);
        // setSelection alone fires no event, so Selection is sent by hand to run the listeners.
        box.setSelection(selected);
        box.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void windowEditsTheNthConfigurationAndOkSavesThemAll() throws Exception {
        // One stored GitHub configuration with SSH on, and a token stored under the github.com
        // key.
        Files.writeString(dir.resolve("hosting-providers.yml"), "providers: [{providerId: github, ssh: true}]\n");
        Files.writeString(dir.resolve("settings.properties"), "token.github.com=t\n");
        // main blocks in its event loop, so the window is driven from a timer queued beforehand.
        // Index 1 skips the messages shell, which is older.
        Display.getDefault().timerExec(500, () -> {
            shell = Display.getDefault().getShells()[1];
            check("Use SSH", false);
            // OK validates, saves every configuration and closes the window, which lets main
            // return.
            find(shell, "OK").notifyListeners(SWT.Selection, new Event());
        });
        // "1" selects the first stored configuration.
        Main.main(new String[]{dir.toString(), "1"});
        assertTrue(Files.readString(dir.resolve("hosting-providers.yml")).contains("ssh: false"));
    }

    @Test
    void panelShowsWhatTheLicenceAllows() {
        // A commercial licence: the enterprise box is enabled, and the URL field stays disabled
        // until the box is checked.
        GitHubConfigurationEditor editor = editor(true, false);
        Control url = find(shell, "Server URL");
        assertFalse(url.isEnabled());
        check("Use a GitHub", true);
        assertTrue(url.isEnabled());
        // A larger screen y means the URL field sits below the box.
        assertTrue(url.toDisplay(0, 0).y > editor.enterpriseCheckBox.getControl().toDisplay(0, 0).y);
        check("Use SSH", true);
        // Turning SSH on disables the OAuth option.
        assertFalse(find(shell, "Use OAuth").isEnabled());
        assertNotNull(find(shell, "Create Account"));

        // Without the licence, the box is disabled and explains why, and no URL field exists.
        editor = editor(false, false);
        assertFalse(editor.enterpriseCheckBox.getControl().isEnabled());
        assertEquals("This option only is available for commercial licenses.", editor.enterpriseCheckBox.getControl().getToolTipText());
        assertNull(find(shell, "Server URL"));

        // With public signup skipped, there is no enterprise box and no Create Account; a hint
        // label appears instead.
        editor = editor(true, true);
        assertNull(editor.enterpriseCheckBox);
        assertNull(find(shell, "Create Account"));
        assertNotNull(find(shell, "GitHub Enterprise instances can be configured in the Preferences, later."));
    }

    @Test
    void configurationIsSavedAndLoaded() {
        GitHubConfigurationEditor editor = editor(true, false);
        GitHubConfiguration configuration = new GitHubConfiguration(settings);
        check("Use SSH", true);
        check("Use a GitHub", true);
        set("Server URL", " https://ghe.example.com:8443/ ");
        set("Client Certificate", "/keys/me.p12");
        editor.saveConfigurationTo(configuration);
        assertTrue(configuration.isSsh() && configuration.isOauth());
        // The saved URL loses the spaces and the trailing slash.
        assertEquals("https://ghe.example.com:8443", configuration.getHostUrl().toString());

        // The key is "token." plus the host and port. A fresh editor then shows the "(stored)"
        // hint instead of the secret.
        settings.put("token.ghe.example.com:8443", "stored");
        editor = editor(true, false);
        editor.loadConfigurationFrom(configuration);
        assertFalse(find(shell, "Use OAuth").isEnabled());
        assertEquals("(stored)", ((Text) find(shell, "Token")).getMessage());

        // With enterprise off, the saved configuration has no host URL and no stored token, but it
        // keeps the certificate path.
        check("Use a GitHub", false);
        editor.saveConfiguration(configuration);
        assertNull(configuration.getHostUrl());
        assertFalse(configuration.hasStoredToken());
        assertEquals(Path.of("/keys/me.p12"), configuration.getCertificatePath());
    }

    @Test
    void fieldsAreCheckedAsTheUserTypes() {
        editor(true, false);
        set("Token", "  ");
        // Whitespace alone counts as no token.
        assertEquals("Please enter the API token.", messages.getText());
        set("Token", "abc");
        assertEquals("", messages.getText());
        set("Token", "");
        assertEquals("Please enter the API token.", messages.getText());
        check("Use a GitHub", true);
        set("Server URL", " ");
        // A blank server URL is reported once enterprise is on.
        assertEquals("Please enter the root URL of your GitHub Enterprise server.", messages.getText());
        set("Server URL", "https://github.com");
        // github.com itself is rejected as an enterprise URL.
        assertTrue(messages.getText().startsWith("A GitHub Enterprise instance can't be located"));
        set("Client Certificate", dir.resolve("missing.p12").toString());
        // A key file that does not exist is reported.
        assertEquals("Please specify the private key file.", messages.getText());
    }

    @Test
    void okChecksTheTokenAtGitHub() throws Exception {
        GitHubConfigurationEditor editor = editor(false, false);
        GitHubConfiguration configuration = new GitHubConfiguration(settings);
        set("Token", " ");
        // A blank token fails synchronously, before any request is sent.
        assertThrows(ConfigurationException.class, () -> editor.validateConfigurationOf(configuration));
        set("Token", "bad");
        editor.validateThenLoad(configuration, CallbackContexts.create(new UiContext(shell)), () -> done = true);
        // The stub's rejection reaches the user in an error box, and the callback does not run.
        assertTrue(answerDialog("OK").contains("Bad credentials"));
        assertFalse(done);
        set("Token", "good");
        editor.validateThenLoad(configuration, CallbackContexts.create(new UiContext(shell)), () -> done = true);
        spin(() -> done);
        // A new UserSettings reads the file again, which shows that the accepted token was written
        // to disk.
        assertEquals("good", new UserSettings(dir).get("token.github.com"));
    }

    @Test
    void anotherGitHubConfigurationIsCreatedOnlyOnCreate() throws Exception {
        GitHubConfigurationEditor editor = editor(false, false);
        // With one configuration already in the list, validation asks before adding another.
        configurations.add(new GitHubConfiguration(settings));
        editor.validateThen(new GitHubConfiguration(settings), CallbackContexts.create(new UiContext(shell)), () -> done = true);
        // Cancel means the callback never runs.
        assertTrue(answerDialog("Cancel").contains("Do you really want to create another GitHub configuration?"));
        assertFalse(done);
        editor.validateThen(new GitHubConfiguration(settings), CallbackContexts.create(new UiContext(shell)), () -> done = true);
        answerDialog("Create");
        // No spin is used, so the callback has run within the button's Selection listener.
        assertTrue(done);
    }

    @Test
    void checkOpensTheKeyFileWithItsPassword() throws Exception {
        Path keyFile = dir.resolve("me.p12");
        // An empty PKCS12 key store, written with the password "secret".
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        try (OutputStream out = Files.newOutputStream(keyFile)) {
            keyStore.store(out, "secret".toCharArray());
        }
        GitHubConfigurationEditor editor = editor(true, false);
        List<GitHubConfiguration> checked = new ArrayList<>();
        check("Use a GitHub", true);
        editor.validateAsync(checked::add);
        // Enterprise on with no URL: the missing URL is reported in a box.
        assertTrue(answerDialog("OK").contains("Please enter the root URL"));
        set("Server URL", "https://ghe.example.com");
        set("Client Certificate", keyFile.toString());
        set("Certificate Password", "wrong");
        editor.validateAsync(checked::add);
        // A wrong key-file password is reported in a box.
        assertTrue(answerDialog("OK").contains("Integrity check failed"));
        set("Certificate Password", "secret");
        editor.validateAsync(checked::add);
        spin(() -> checked.size() == 1);

        // A fresh editor loads the accepted configuration and shows the password only as a hint.
        editor = editor(true, false);
        editor.loadConfiguration(checked.get(0));
        assertEquals("(stored)", ((Text) find(shell, "Certificate Password")).getMessage());
        editor.validateAsync(checked::add);
        spin(() -> checked.size() == 2);
        // Checking again yields a new configuration object rather than the loaded one.
        assertNotSame(checked.get(0), checked.get(1));
    }

    @Test
    void loginPutsTheCheckedTokenIntoTheField() throws Exception {
        // Instead of a browser, the URL is fetched with redirects followed, so a redirect to
        // redirect_uri reaches LoginAction's loopback server. sendAsync keeps the click handler
        // from waiting on the flow.
        Browser.opener = url -> HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
                .sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
        editor(false, false);
        find(shell, "Login").notifyListeners(SWT.Selection, new Event());
        Text token = (Text) find(shell, "Token");
        // The field fills only after the code exchange and the token check have succeeded.
        spin(() -> !token.getText().isEmpty());
        // The shown token equals the one stored by the runner's successful check.
        assertEquals(token.getText(), settings.get("token.github.com"));
    }

    @Test
    void setRepositoryUrlTaskCopiesTheUrl() {
        HostUrl url = HostUrl.parse("https://ghe.example.com/");
        HostUrl[] target = new HostUrl[1];
        // Runs synchronously on the calling thread.
        new SetRepositoryUrlTask(() -> url, copied -> target[0] = copied).run();
        // The very same HostUrl instance is handed on, not a copy.
        assertSame(url, target[0]);
    }
}

/*
 * Opens a standalone window to add or edit one GitHub configuration in a settings folder. main
 * prepares the folder, registers the GitHub provider, loads the settings and the stored
 * configurations, and picks the configuration to edit. It then builds a shell around a
 * GitHubConfigurationEditor with a messages label and Check, OK and Cancel buttons. OK checks the
 * fields at once, then validates asynchronously, and only then saves every configuration and
 * closes the window. The SWT event loop keeps main running until the shell is disposed.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The GitHub settings window: Main [settings folder] [n]. With n it edits the n-th stored GitHub
 * configuration (from 1), else it adds a new one.
 */
public final class Main {
    public static void main(String[] args) throws IOException {
        // For example, "Main /tmp/s 2" uses /tmp/s and edits configurations.get(1). With no
        // arguments the folder is .norterex in the user's home.
        Path folder = args.length > 0 ? Path.of(args[0]) : Path.of(System.getProperty("user.home"), ".norterex");
        // Does nothing if the folder exists. It must run before the instance-id and
        // settings.properties files inside it are used.
        Files.createDirectories(folder);
        HostingProviderRegistry.initInstanceId(folder.resolve("instance-id"));
        LicenseInfo license = new LicenseInfo(false);
        HostingProviderRegistry.registerProviders(license, new GitHubProvider());
        UserSettings settings = new UserSettings(folder);
        HostingProviderRegistry registry = HostingProviderRegistry.create(folder, ConfigurationStore::new, settings, new HashSet());
        List configurations = registry.getAllConfigurations();
        // The index counts from 1. A non-numeric or out-of-range n throws before any window opens.
        // The cast is needed because the list is raw.
        ProviderConfiguration configuration = args.length > 1
                ? (ProviderConfiguration) configurations.get(Integer.parseInt(args[1]) - 1) : new GitHubConfiguration(settings);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("GitHub - " + Branding.productName());
        shell.setLayout(new GridLayout());
        UiContext uiContext = new UiContext(shell);
        int cw = Layouts.averageCharWidth(shell);
        // The editor's request runner comes from a fresh GitHubConfiguration, not from the
        // configuration being edited.
        GitHubConfigurationEditor editor = new GitHubConfigurationEditor(false, new Preferences(),
                new GitHubConfiguration(settings).getRequestRunner(), settings, license, configurations, registry.store, registry, uiContext);
        // The same editor object is used through two views. panel builds the controls and their
        // checks, and setup moves data between the fields and a configuration.
        ConfigurationPanel panel = editor;
        HostingProviderSetup setup = editor;
        panel.createControl(new ControlContext(8 * cw), shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        panel.applyStyle(new DataBinding());
        Label messages = new Label(shell, SWT.WRAP);
        messages.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Field checks report their messages into the label below the panel.
        panel.registerCheckingEditors(new EditorRegistry(messages));
        // An existing configuration fills the fields. A new one is appended to the list instead,
        // so the save on OK writes it together with the others.
        if (args.length > 1) {
            setup.loadConfigurationFrom(configuration);
        } else {
            configurations.add(configuration);
        }

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new RowLayout());
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // Check only writes a success message to the label.
        button(buttons, "Check", () -> editor.validateAsync(checked -> messages.setText("The configuration is valid.")));
        button(buttons, "OK", () -> {
            try {
                // The fields are checked synchronously first. A bad field shows an error, gets
                // focus, and stops OK before any request is made.
                setup.validateConfigurationOf(configuration);
            } catch (ConfigurationException e) {
                ErrorReporter.error(e.id, "GitHub", e.getMessage(), e.hint, false, uiContext);
                e.editor.getControl().setFocus();
                return;
            }
            // The window closes and the list is saved only after the asynchronous validation
            // succeeds. On failure it stays open.
            setup.validateThenLoad(configuration, CallbackContexts.create(uiContext), () -> {
                // The whole list is saved, not just the configuration being edited.
                registry.saveConfigurations(configurations);
                shell.close();
            });
        });
        button(buttons, "Cancel", shell::close);

        // The width is 90 average character widths, and the height is computed for that width.
        shell.setSize(shell.computeSize(90 * cw, SWT.DEFAULT));
        shell.open();
        // The loop ends once the shell is disposed, whether by OK, Cancel or the window's close
        // box. After that the display is freed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, event -> action.run());
    }
}

/*
 * Builds and runs the GitHub settings panel: a token field, a login button, SSH and OAuth check
 * boxes and, when shown and licensed, an enterprise section with a server URL and a client
 * certificate. createControl must run before the other methods, because it creates the widgets
 * they use. loadConfiguration and saveConfiguration copy values between the widgets and a
 * GitHubConfiguration, and checkEditor holds the per-field rules used by the editor registry and
 * by validateConfiguration. validateThen and validateAsync hand a filled configuration to
 * ConfigurationValidationTask, whose callbacks read tokenField, certificatePasswordField and
 * pendingValidator directly, which is why those fields have package visibility.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

public final class GitHubConfigurationEditor implements ConfigurationPanel, HostingProviderSetup {
    /**
     * When true, createControl leaves out both the account creation link and the whole enterprise
     * section, so enterpriseCheckBox stays null.
     */
    private final boolean skipPublicSignup;
    private final Preferences preferences;
    private final RequestRunner requestRunner;
    private final LicenseInfo license;
    /**
     * The existing provider configurations, which confirmNewConfiguration scans for other
     * github.com entries.
     */
    private final Collection configurations;
    private final ConfigurationStore store;
    private final HostingProviders hostingProviders;
    private final UiContext uiContext;
    private final UserSettings userConfig;
    /**
     * Built once from uiContext and used for every asynchronous validation that validateAsync
     * starts.
     */
    private final CallbackContext callbackContext;

    TextField tokenField;
    private Button loginButton;

    // state for enterprise instances

    private UrlField serverUrlField;
    /**
     * Null when skipPublicSignup is set. Otherwise it exists even without a professional license,
     * but is then disabled.
     */
    CheckBox enterpriseCheckBox;
    /**
     * serverUrlField, certificateField and certificatePasswordField are created together in
     * createEnterpriseControl and only under a professional license, so either all three are null
     * or none is. applyStyle and registerCheckingEditors therefore test only serverUrlField.
     */
    private CertificateField certificateField;
    TextField certificatePasswordField;

    /**
     * The certificate runner of the loaded enterprise configuration, set by loadConfiguration only
     * when a certificate path is stored. validateAsync runs it first, and PostValidationCallback
     * copies its result into the fresh configuration.
     */
    RequestRunner pendingValidator;
    private CheckBox sshCheckBox;
    private CheckBox oauthCheckBox;

    public GitHubConfigurationEditor(boolean skipPublicSignup, @NotNull Preferences preferences, @NotNull RequestRunner requestRunner,
                                     @NotNull UserSettings userConfig, @NotNull LicenseInfo license,
                                     @NotNull Collection configurations, @NotNull ConfigurationStore store,
                                     @NotNull HostingProviders hostingProviders, @NotNull UiContext uiContext) {
        this.skipPublicSignup = skipPublicSignup;
        this.preferences = preferences;
        this.requestRunner = requestRunner;
        this.userConfig = userConfig;
        this.license = license;
        this.configurations = configurations;
        this.store = store;
        this.hostingProviders = hostingProviders;
        this.uiContext = uiContext;
        callbackContext = CallbackContexts.create(uiContext);
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // The token rule applies to the token field whatever the enterprise state. It is skipped
        // when the field is empty while its widget shows a message; otherwise it fails when
        // getText returns null.
        if (editor == tokenField) {
            if (!tokenField.isEmpty() || tokenField.getWidget().getMessage().isEmpty()) {
                if (tokenField.getText() == null) {
                    throw new ValidationException("Please enter the API token.");
                }
            }
        } else if (enterpriseCheckBox != null && enterpriseCheckBox.isSelected()) {
            if (editor == serverUrlField) {
                String url = serverUrlField.getText();
                if (url == null) {
                    throw new ValidationException("Please enter the root URL of your GitHub Enterprise server.");
                }

                // The text is lowercased first, so any mix of capitals in the host name still
                // matches.
                if (url.toLowerCase().contains("github.com")) {
                    throw new ValidationException("A GitHub Enterprise instance can't be located at 'github.com'. Do you mean to configure a corporate GitHub account instead? If so, unselect 'Use a GitHub Enterprise instance' and go ahead.");
                }
            } else if (certificateField != null && editor == certificateField.getPathField()) {
                Path certificatePath = certificateField.getPath();
                // An unset path is accepted because the certificate is optional. A set path must
                // name an existing regular file, so a directory or a missing file fails.
                if (certificatePath != null) {
                    if (!Files.isRegularFile(certificatePath)) {
                        throw new ValidationException("Please specify the private key file.");
                    }
                }
            }
        }
    }

    public void loadConfiguration(@NotNull GitHubConfiguration configuration) {
        // A stored token is shown as a marker rather than as its text. Otherwise the field is
        // cleared, so a token from a previously loaded configuration does not linger.
        if (configuration.hasStoredToken()) {
            tokenField.showStoredToken();
        } else {
            tokenField.setText(null);
        }
        sshCheckBox.setSelected(configuration.isSsh());
        oauthCheckBox.setSelected(configuration.isOauth());

        HostUrl hostUrl = configuration.getHostUrl();
        // A non-null host URL marks an enterprise configuration. Its values are shown only when
        // the enterprise section was built.
        if (enterpriseCheckBox != null && hostUrl != null && serverUrlField != null) {
            enterpriseCheckBox.setSelected(true);
            serverUrlField.setText(hostUrl.toString());

            Path certPath = configuration.getCertificatePath();
            certificateField.setPath(certPath);
            // The runner is kept only when a certificate path is stored, so that validateAsync can
            // later reuse its result as the certificate password.
            pendingValidator = certPath != null ? configuration.getCertificateRunner() : null;

            // Either a stored password or a stored key counts as a saved credential and shows the
            // stored marker.
            if (pendingValidator != null && (pendingValidator.isPasswordSet() || pendingValidator.isKeySet())) {
                certificatePasswordField.showStoredToken();
            } else {
                certificatePasswordField.setText(null);
            }
        } else {
            // Dropping the runner keeps validateAsync from reusing the certificate result of an
            // enterprise configuration loaded earlier.
            pendingValidator = null;
            
            if (enterpriseCheckBox != null) {
                enterpriseCheckBox.setSelected(false);
            }
        }
    }

    @Override
    @NotNull
    public Control createControl(@NotNull ControlContext cc, @NotNull Composite parent) {
        Composite composite = Widgets.createPanel(parent);

        tokenField = new TextField("Token", composite);
        tokenField.makeSecret();

        loginButton = LoginButtons.create(new LoginAction(this, preferences, requestRunner, license, store, hostingProviders,
                uiContext), composite);

        Link signup;
        if (skipPublicSignup) {
            signup = null;
        } else {
            signup = Widgets.createLink("<a href=\"dummy\">Create Account</a> at github.com",
                    event -> Browser.open("https://github.com/signup/free"),
                    composite);
        }

        sshCheckBox = new CheckBox("Use SSH instead of HTTPS to access repositories", composite);

        oauthCheckBox = new CheckBox("Use OAuth token for repository authentication (instead of password)", composite);
        // OAuth starts selected, so a new configuration defaults to token-based repository
        // authentication.
        oauthCheckBox.setSelected(true);

        CheckBoxLinks.link(sshCheckBox, true, new CheckBoxDependency[]{CheckBoxLinks.dependent(oauthCheckBox)});

        Control enterpriseControl;

        // skipPublicSignup also suppresses the enterprise section, and a note pointing to the
        // Preferences is shown in its place further down.
        if (skipPublicSignup) {
            enterpriseControl = null;
        } else {
            Tip tip = new Tip();

            enterpriseCheckBox = new CheckBox("Use a GitHub Enterprise instance", tip, composite);
            // Without a professional license the box is still added, but disabled, with the tip
            // explaining why. createEnterpriseControl then returns an empty panel.
            if (!license.isProfessional()) {
                tip.setText("This option only is available for commercial licenses.");
                enterpriseCheckBox.setEnabled(false);
            }

            BooleanCondition condition = new EnterpriseEnabledCondition(this);
            // Each change of the box pushes its new state into the condition, which the watched
            // enterprise panel follows.
            enterpriseCheckBox.addListener(event -> condition.update(enterpriseCheckBox.isSelected()));

            enterpriseControl = createEnterpriseControl(composite);

            condition.watch(enterpriseControl);
        }

        // Average character width in pixels, used to size the wrapping labels: about 500 average
        // characters wide for the token help and 400 for the enterprise note.
        int cw = Layouts.averageCharWidth(composite);

        // Layout
        GridBuilder grid = GridBuilder.forComposite(composite);
        grid.setContext(0, cc);
        grid.expandColumns();
        grid.expandRows();

        grid.addField(tokenField, grid.currentRow(), 0);
        grid.nextRow();
        grid.addControl(Labels.create(
                "The (API) token is a special auto-generated credential which " + Branding.productName() + " will " +
                        "use to authenticate at GitHub. It adds another layer of security, as you can easily " +
                        "revoke access by removing the token from the GitHub front-end.",
                Ui.theme().defaultFont(), 500 * cw, composite),
                grid.currentRow(), 2);
        grid.nextRow();
        grid.addControl(loginButton, grid.currentRow(), 2, true, true, true, false);

        if (signup != null) {
            grid.addSpacer();
            grid.addControl(signup, grid.currentRow(), 2);
        }

        grid.addSpacer();
        grid.addControl(sshCheckBox, grid.currentRow(), 0, 1, 3);

        grid.nextRow();
        grid.addControl(oauthCheckBox, grid.currentRow(), 0, 1, 3);

        // Both are null together when skipPublicSignup is set, and the hint text takes their
        // place.
        if (enterpriseCheckBox != null && enterpriseControl != null) {
            grid.addSpacer();
            grid.addControl(enterpriseCheckBox, grid.currentRow(), 0, 1, 3);
            grid.addControl(enterpriseControl, grid.nextRow(), 0, 1, 3);
        } else {
            grid.addSpacer();
            grid.addControl(Labels.create(
                    "GitHub Enterprise instances can be configured in the Preferences, later.",
                    Ui.theme().defaultFont(), 400 * cw, composite),
                    grid.currentRow(), 2);
        }

        return composite;
    }

    @Override
    public void applyStyle(@NotNull DataBinding binding) {
        // The enterprise widgets are styled only when they were created, following the null rules
        // on their fields.
        tokenField.applyStyle(binding);

        binding.applyStyle(loginButton);

        sshCheckBox.applyStyle(binding);
        oauthCheckBox.applyStyle(binding);

        if (enterpriseCheckBox != null) {
            enterpriseCheckBox.applyStyle(binding);
        }

        if (serverUrlField != null) {
            serverUrlField.applyStyle(binding);
            certificateField.applyStyle(binding);
            certificatePasswordField.applyStyle(binding);
        }
    }

    /**
     * Only the token rule is enforced here. Its message is wrapped in a ConfigurationException
     * tied to the token field, and the widgets are written into the configuration only when the
     * check passes.
     */
    public void validateConfiguration(@NotNull GitHubConfiguration configuration) throws ConfigurationException {
        try {
            checkEditor(tokenField);
        } catch (ValidationException e) {
            throw new ConfigurationException(tokenField, "sgGitHubSettingsInvalidApiToken",
                    e.getMessage(),
                    "Enter the API token for " + Branding.productName() + " to access GitHub."
            );
        }

        saveConfiguration(configuration);
    }

    public void saveConfiguration(@NotNull GitHubConfiguration configuration) {
        configuration.setSsh(sshCheckBox.isSelected());
        configuration.setOauth(oauthCheckBox.isSelected());

        // The host URL and server key are set only while enterprise is selected and cleared
        // otherwise, so unchecking the box turns the configuration back into a github.com one. The
        // key is derived from the parsed URL through keyFor, so the two stay consistent.
        if (enterpriseCheckBox != null && enterpriseCheckBox.isSelected() && serverUrlField != null) {
            HostUrl hostUrl = HostUrl.parse(serverUrlField.getRawText());
            configuration.setHostUrl(hostUrl);
            configuration.setServerKey(GitHubConfiguration.keyFor(hostUrl));
        } else {
            configuration.setHostUrl(null);
            configuration.setServerKey(null);
        }

        // The certificate path is copied whenever the field exists, even while enterprise is
        // unselected.
        if (certificateField != null) {
            configuration.setCertificatePath(certificateField.getPath());
        }
    }

    /**
     * The ProviderConfiguration methods below cast to GitHubConfiguration, so passing any other
     * configuration type fails with a ClassCastException.
     */
    @Override
    public void validateThenLoad(ProviderConfiguration configuration, CallbackContext callbackContext, Runnable whenFinished) {
        validateThen((GitHubConfiguration) configuration, callbackContext, whenFinished);
    }

    @Override
    public void loadConfigurationFrom(@NotNull ProviderConfiguration configuration) {
        loadConfiguration((GitHubConfiguration) configuration);
    }

    @Override
    public void saveConfigurationTo(@NotNull ProviderConfiguration configuration) {
        saveConfiguration((GitHubConfiguration) configuration);
    }

    @Override
    public void validateConfigurationOf(@NotNull ProviderConfiguration configuration) throws ConfigurationException {
        validateConfiguration((GitHubConfiguration) configuration);
    }

    /**
     * Final validation: it adds the multiple-accounts warning before the credential checks and
     * passes whenFinished on as the continuation of ConfigurationValidationTask.
     */
    public void validateThen(GitHubConfiguration configuration, CallbackContext callbackContext, Runnable whenFinished) {
        validateAndRun(configuration, callbackContext, whenFinished, true);
    }

    @Override
    public void registerCheckingEditors(@NotNull EditorRegistry registry) {
        registry.registerCheckingEditor(tokenField, this);

        if (enterpriseCheckBox != null) {
            // checkEditor has no rule for the enterprise box or for the certificate password
            // field, so both pass it unchanged. Registering the box still routes its changes
            // through checkEditor.
            registry.registerCheckingEditor(enterpriseCheckBox, this);
        }

        // A non-null serverUrlField means the certificate widgets exist as well.
        if (serverUrlField != null) {
            registry.registerCheckingEditor(serverUrlField, this);

            registry.registerCheckingEditor(certificateField.getPathField(), this);
            registry.registerCheckingEditor(certificatePasswordField, this);
        }
    }

    void validateAsync(@NotNull ValidationListener listener) {
        // Validation works on a separate configuration object, filled from the current input.
        GitHubConfiguration validationConf = new GitHubConfiguration(userConfig);
        // Filling a separate object means a failed or abandoned check leaves the configuration
        // being edited untouched.
        saveConfiguration(validationConf);
        try {
            if (serverUrlField != null) {
                // Only the server URL rule is checked before going asynchronous. A bad URL is
                // reported through ErrorReporter, and the listener is never called.
                checkEditor(serverUrlField);
            }
        } catch (ValidationException e) {
            ErrorReporter.error(
                    "sgGitHubInvalidRootUrl",
                    "GitHub", "The configuration is invalid.",
                    e.getMessage(), false, uiContext
            );
            return;
        }

        // finalCheck false skips the multiple-accounts warning. On success the listener receives
        // the filled validationConf.
        Runnable command = () -> validateAndRun(
                validationConf,
                callbackContext,
                () -> listener.success(validationConf),
                false
        );

        // When a certificate runner was loaded, its run completes first, and
        // PostValidationCallback copies its result into validationConf's certificate runner before
        // the check starts.
        if (pendingValidator != null) {
            pendingValidator.run(callbackContext, new PostValidationCallback(this, validationConf, command));
        } else {
            command.run();
        }
    }

    public void setToken(String token) {
        // The token can arrive after the panel was closed, so a disposed control is left alone
        // instead of being written to.
        if (tokenField.getControl().isDisposed()) {
            return;
        }

        tokenField.setText(token);
    }

    /**
     * finalCheck is true only when called from validateThen. It adds the check for another
     * github.com configuration before the validation task runs.
     */
    private void validateAndRun(GitHubConfiguration effectiveConf, CallbackContext callbackContext,
                                Runnable whenFinished, boolean finalCheck) {
        // The task reads the editor's fields when it runs, not when it is created, so a check
        // delayed by the warning dialog uses whatever the widgets hold at that moment.
        Runnable command = new ConfigurationValidationTask(this, whenFinished, effectiveConf, callbackContext);

        if (finalCheck) {
            confirmNewConfiguration(effectiveConf, command);
        } else {
            command.run();
        }
    }

    private void confirmNewConfiguration(GitHubConfiguration effectiveConf, Runnable runnable) {
        // A configuration with a host URL belongs to an enterprise server and never triggers the
        // warning.
        if (effectiveConf.getHostUrl() != null) {
            runnable.run(); // It's OK to add another configuration if it's not for github.com.
            return;
        }

        boolean warnForMultipleAccounts = false;

        // Comparing by identity keeps the edited configuration from counting against itself. Any
        // other GitHub configuration without a host URL is another github.com account; for
        // example, one saved github.com configuration plus a new one with no host URL sets the
        // flag.
        for (ProviderConfiguration each : (Collection<ProviderConfiguration>) configurations) {
            if (each != effectiveConf) {
                if (each instanceof GitHubConfiguration) {
                    if (((GitHubConfiguration) each).getHostUrl() == null) {
                        warnForMultipleAccounts = true;
                    }
                }
            }
        }

        if (!warnForMultipleAccounts) {
            runnable.run();
        } else {
            // The dialog is built later on the UI thread, so this method returns before the user
            // answers. The runnable is handed to CreateAnotherListener instead of being run here.
            Ui.invokeLater(() -> {
                MessageDialog dialog = new MessageDialog(MessageType.WARNING,
                        "sgGitHubSettingsCreateAnotherConfiguration",
                        "Add Hosting Provider",
                        "Do you really want to create another GitHub configuration?",
                        "You are about to create another configuration for github.com what is usually causing problems with authentication.\n\n" +
                                "Refer to the [https://docs.vendor.example/NorteRex/Latest/GitHub-integration.html#authenticating-with-two-or-more-accounts documentation] for details on this problem and how to configure your system properly for multiple GitHub accounts.",
                        "Create",
                        DialogOptions.defaults(),
                        false,
                        uiContext
                );
                dialog.setOptions(new DialogFlags(false, false, false), DialogChoice.DEFAULT);
                dialog.addListener(new CreateAnotherListener(this, runnable));
            });
        }
    }

    private Control createEnterpriseControl(Composite parent) {
        Composite panel = Widgets.createPanel(parent);
        // Without a professional license the panel stays empty, and the three enterprise fields
        // remain null.
        if (!license.isProfessional()) {
            return panel;
        }

        // serverUrlField is set before createCertificateControl creates the two certificate
        // fields, so all three are non-null on return.
        serverUrlField = new UrlField("Server URL", false, panel);
        Composite certificatePanel = createCertificateControl(panel);

        GridBuilder grid = GridBuilder.forComposite(panel);
        grid.setMargins();
        grid.setupRows();
        grid.expandColumns();
        grid.expandRows();

        grid.nextRow();
        grid.addField(serverUrlField, grid.currentRow(), 1);
        grid.addSpacer();
        grid.addControl(certificatePanel, grid.currentRow(), 1, 1, 3);

        return panel;
    }

    private Composite createCertificateControl(Composite composite) {
        Composite panel = Widgets.createPanel(composite);
        String title = "Select Private Key File";
        // The file chooser asks for the private key file, matching the message checkEditor gives
        // for a bad path.
        certificateField = CertificateField.create(
                "Client Certificate",
                FileDialogs.chooserFor(null, new FileDialogTitle(title), title),
                uiContext,
                panel
        );
        certificatePasswordField = new TextField("Certificate Password", panel);

        GridBuilder grid = GridBuilder.forComposite(panel);
        grid.setMargins();
        grid.setupRows();
        grid.expandColumns();
        grid.expandRows();

        grid.expandColumns();
        grid.setupRows();
        grid.addText("Optional SSL configuration", grid.currentRow(), 0, 1, 6);

        grid.nextRow();
        int currentRow = grid.currentRow();
        // The path field takes column 1 of the row, and its browse button takes column 5 of the
        // same row.
        grid.addField(certificateField.getPathField(), currentRow, 1);
        grid.addControl(certificateField.getButton(), currentRow, 5);
        grid.nextRow();
        grid.addControl(certificatePasswordField, grid.currentRow(), 1, 1, 3);

        return panel;
    }
}

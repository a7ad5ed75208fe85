/*
 * Acts as a condition that is true exactly while the editor's enterprise check box is selected.
 * createControl makes it watch the enterprise panel.
 */
package norterex;

class EnterpriseEnabledCondition extends BooleanCondition {
    final GitHubConfigurationEditor owner;

    EnterpriseEnabledCondition(GitHubConfigurationEditor owner) {
        this.owner = owner;
    }

    @Override
    protected boolean evaluate() {
        return owner.enterpriseCheckBox.isSelected();
    }
}

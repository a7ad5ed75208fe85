/*
 * Anything that a check box can switch on or off.
 */
package norterex;

public interface CheckBoxDependency {
    void setEnabled(boolean enabled);
}

/*
 * Stand-in for android.support.v4.preference.PreferenceFragment, whose package is not served:
 * hands on to the served com.github.machinarius.preferencefragment.PreferenceFragment, a support
 * Fragment that shows a preference screen.
 */
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}

package melnetix.android.miniapps.model;

/**
 * One radio entry of a Chooser.
 */
public class ChooserModel {

	private String text;

	public ChooserModel(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

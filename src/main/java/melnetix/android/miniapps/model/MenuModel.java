package melnetix.android.miniapps.model;

import melnetix.android.miniapps.util.Util;

/**
 * One entry of the side menu. The id comes from Util.generateId, so the menu built right after the
 * layout counter was reset numbers its items 1, 2, 3 ... in the order they are created.
 */
public class MenuModel {

	private int id;
	private String image;
	private String text;
	private String className;
	private int layoutId;
	private int position;
	private String extraData;

	public MenuModel(String image, String text, String className, int layoutId, int position) {
		this.id = Util.generateId();
		this.image = image;
		this.text = text;
		this.className = className;
		this.layoutId = layoutId;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public String getClassName() {
		return className;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int getPosition() {
		return position;
	}

	public String getExtraData() {
		return extraData;
	}
}

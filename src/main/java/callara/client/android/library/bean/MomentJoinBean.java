/*
 * Poster with type code 7, drawn in the small image-and-text layout and built from content and an
 * icon URL. getImageNum reports 1 even when icon is empty and hasImage is false.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

/**
 * 圈子加入信息封装
 */
public class MomentJoinBean implements Poster {

	public long id;
	public long createTime;
	public String content;
	public String icon;

	@Override
	public long getSourceId() {
		return 0;
	}

	@Override
	public boolean isSmallImageText() {
		return true;
	}

	@Override
	public boolean hasImage() {
		return !TextUtils.isEmpty(icon);
	}

	@Override
	public String getImageUrl() {
		return icon;
	}

	@Override
	public int getImageNum() {
		return 1;
	}

	@Override
	public boolean isVideo() {
		return false;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getType() {
		return 7;
	}
}

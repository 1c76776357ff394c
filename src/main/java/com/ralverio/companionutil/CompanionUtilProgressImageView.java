package com.ralverio.companionutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** プログレス画像VIEW. */
@SuppressLint("AppCompatCustomView")
public class CompanionUtilProgressImageView extends ImageView {

  /** 初期設定画像. */
  private int imageResourceId = 0;

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   */
  public CompanionUtilProgressImageView(final Context context) {

    super(context);
  }

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   * @param attrs 属性
   */
  public CompanionUtilProgressImageView(final Context context, final AttributeSet attrs) {

    super(context, attrs);
    // Only constructors given attributes read src; the context-only constructor keeps image id 0.
    this.readSrcAttribute(attrs);
  }

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   * @param attrs 属性
   * @param defStyle デフォルトスタイル
   */
  public CompanionUtilProgressImageView(
      final Context context, final AttributeSet attrs, final int defStyle) {

    super(context, attrs, defStyle);
    this.readSrcAttribute(attrs);
  }

  /**
   * 参照属性から画像Id取得.
   *
   * @param attrs 参照属性
   */
  private void readSrcAttribute(final AttributeSet attrs) {

    // If src appears more than once, the last one read is kept.
    for (int i = 0; i < attrs.getAttributeCount(); i++) {
      final String name = attrs.getAttributeName(i);

      if (name.equals("src")) {
        // 0 is stored when src is not a resource reference.
        final int value = attrs.getAttributeResourceValue(i, 0);

        // 初期画像IDを取得
        this.imageResourceId = value;
      }
    }
  }

  /** 画像更新. */
  public void reloadImage() {

    // Restores the image named by src in the layout, whatever image was set later.
    setImageResource(this.imageResourceId);
  }

  /**
   * 初期画像Id取得.
   *
   * @return imageResourceId 画像ID
   */
  public int getInitialImageResourceId() {

    return this.imageResourceId;
  }
}

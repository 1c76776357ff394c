/*
 * Supplies what the CompanionUtilProgressView base class asks for through three overridden
 * methods: the horizontal layout to inflate, four image resource ids, and a four-by-four exclusion
 * table. The tables are built as fields, so each resource id is looked up once per instance, when
 * it is constructed.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/** 水平方向 プログレスVIEWをカプセル化したクラス. */
public class CompanionUtilProgressHorizontalView extends CompanionUtilProgressView {

  /** 画像リスト. */
  private final int[] imageIds = {
    getDrawableResourceId("companionutil_drawable_progress_triangle_s"),
    getDrawableResourceId("companionutil_drawable_progress_circle_s"),
    getDrawableResourceId("companionutil_drawable_progress_cross_s"),
    getDrawableResourceId("companionutil_drawable_progress_square_s")
  };

  /** 排他パタン. */
  private final int[][] exclusionPattern = {
    {
      -1,
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      getDrawableResourceId("companionutil_drawable_progress_cross_s")
    },
    {
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      -1,
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      getDrawableResourceId("companionutil_drawable_progress_cross_s")
    },
    {
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      -1,
      getDrawableResourceId("companionutil_drawable_progress_cross_s")
    },
    {
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      getDrawableResourceId("companionutil_drawable_progress_cross_s"),
      -1
    }
  };

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   */
  public CompanionUtilProgressHorizontalView(final Context context) {

    super(context);
  }

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   * @param attrs 属性
   */
  public CompanionUtilProgressHorizontalView(final Context context, final AttributeSet attrs) {

    super(context, attrs);
  }

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   * @param attrs 属性
   * @param defStyle デフォルトスタイル
   */
  public CompanionUtilProgressHorizontalView(
      final Context context, final AttributeSet attrs, final int defStyle) {

    super(context, attrs, defStyle);
  }

  /**
   * レイアウトを展開.
   *
   * @param context コンテキスト
   * @return 展開したView
   */
  @Override
  protected View inflateLayout(final Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // With this view passed as root the layout is attached to it, and inflate returns this view
    // rather than the layout's own top element.
    return inflater.inflate(getLayoutResourceId("companionutil_layout_progress_horizontal_view"), this);
  }

  /**
   * 排他パターンを取得.
   *
   * @return 排他パターン
   */
  @Override
  protected int[][] getExclusionPattern() {

    // Row i has -1 at column i and the cross image in the other three columns, e.g. row 2 is
    // cross, cross, -1, cross.
    return this.exclusionPattern;
  }

  /**
   * 初期設定のIDを取得.
   *
   * @return ID
   */
  @Override
  protected final int[] getImageIdList() {

    // Declared final, so subclasses can't replace the four ids, which are ordered triangle,
    // circle, cross and square by their resource names.
    return this.imageIds;
  }
}

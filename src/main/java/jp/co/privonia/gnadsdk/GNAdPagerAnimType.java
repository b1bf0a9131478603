/*
 * Kinds of transition animation passed when the pager changes item.
 */
package jp.co.privonia.gnadsdk;

/**
 * アニメーションの種類です．
 *
 */
enum GNAdPagerAnimType {

  Pre,
  Post,
  None
}

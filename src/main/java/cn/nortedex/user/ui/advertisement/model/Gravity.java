/*
 * Names the two positions, top or right, that a model value can take.
 */
package cn.nortedex.user.ui.advertisement.model;

public enum Gravity {
    Top,
    Right
}

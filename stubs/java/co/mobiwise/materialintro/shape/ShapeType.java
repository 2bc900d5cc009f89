// Stand-in for the MaterialIntroView library (not served by any registry): a one-time guide over a target view.
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    CIRCLE, RECTANGLE
}

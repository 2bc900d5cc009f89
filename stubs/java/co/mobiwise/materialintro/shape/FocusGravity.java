// Stand-in for the MaterialIntroView library (not served by any registry): a one-time guide over a target view.
package co.mobiwise.materialintro.shape;

// Where across the target a circular hole is centred.
public enum FocusGravity {
    LEFT, CENTER, RIGHT
}

// Stand-in for the MaterialIntroView library (not served by any registry): a one-time guide over a target view.
package co.mobiwise.materialintro.shape;

// The app uses only CENTER, the one the stand-in draws.
public enum FocusGravity {
    CENTER
}

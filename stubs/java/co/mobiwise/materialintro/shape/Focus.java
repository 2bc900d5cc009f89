// Stand-in for the MaterialIntroView library (not served by any registry): a one-time guide over a target view.
package co.mobiwise.materialintro.shape;

// The app uses only NORMAL, the one the stand-in draws.
public enum Focus {
    NORMAL
}

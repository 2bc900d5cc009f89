// Stand-in for the MaterialIntroView library (not served by any registry): a one-time guide over a target view.
package co.mobiwise.materialintro.shape;

// How much of the target a circular hole covers.
public enum Focus {
    ALL, MINIMUM, NORMAL
}

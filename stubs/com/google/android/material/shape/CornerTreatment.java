// Stand-in for Material's CornerTreatment, which is not served here: how a corner is drawn; the
// FloatingActionButton stand-in rounds every corner by its size.
package com.google.android.material.shape;

public class CornerTreatment {
}

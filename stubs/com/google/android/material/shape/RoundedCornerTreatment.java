// Stand-in for Material's RoundedCornerTreatment, which is not served here: a rounded corner.
package com.google.android.material.shape;

public class RoundedCornerTreatment extends CornerTreatment {
}

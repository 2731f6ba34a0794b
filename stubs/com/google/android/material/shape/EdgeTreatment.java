// Stand-in for Material's EdgeTreatment, which is not served here: a plain, straight edge.
package com.google.android.material.shape;

public class EdgeTreatment {
}

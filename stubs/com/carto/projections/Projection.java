// Stands in for the CARTO Mobile SDK (com.carto.projections.Projection). The stand-in keeps positions as given
// (x longitude, y latitude), so the projection converts nothing.
package com.carto.projections;

public class Projection {
}

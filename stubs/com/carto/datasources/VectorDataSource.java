// Stands in for the CARTO Mobile SDK (com.carto.datasources.VectorDataSource).
package com.carto.datasources;

public abstract class VectorDataSource {
}

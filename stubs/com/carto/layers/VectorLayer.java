// Stands in for the CARTO Mobile SDK (com.carto.layers.VectorLayer): a layer showing a data source's elements.
package com.carto.layers;

import com.carto.datasources.VectorDataSource;

public class VectorLayer extends Layer {
    private final VectorDataSource dataSource;

    public VectorLayer(VectorDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public VectorDataSource getDataSource() {
        return dataSource;
    }
}

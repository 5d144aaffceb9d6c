package com.renlalio.trident.app.entities

/// <summary>
/// Product type to be used for each entity
/// </summary>
enum class ProductType(productType: Int) {
    /// <summary>
    /// Sensor
    /// </summary>
    SENSOR(4),

    /// <summary>
    /// Other products
    /// </summary>
    OTHERS(1);

    /// <summary>
    ///  Get product type
    /// </summary>
    var productType: Int = 0
        private set

    /**
     * The constructor parameter is copied into the private-set property, so each constant's value
     * never changes.
     */
    init {
        this.productType = productType
    }

    /// <summary>
    /// Match ProductType to its corresponding int value used in entities
    /// </summary>
    /// <param name="pProductType">Product type</param>
    /// <returns>Product Type</returns>
    companion object {
        /**
         * Only 4 and 1 match a constant. Any other Int, including 0, returns null.
         */
        fun fromProductType(pProductType: Int):ProductType? {
            ProductType.values().forEach {
                if (it.productType == pProductType)
                    return it
            }
            return null
        }
    }
}

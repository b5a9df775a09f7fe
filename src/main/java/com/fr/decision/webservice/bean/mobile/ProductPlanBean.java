/*
 * Holds one boolean, false until set. Its getter is named getProductPlan rather than
 * isProductPlan.
 */
package com.fr.decision.webservice.bean.mobile;

public class ProductPlanBean {

    private boolean productPlan;

    public boolean getProductPlan() {
        return productPlan;
    }

    public void setProductPlan(boolean productPlan) {
        this.productPlan = productPlan;
    }
}

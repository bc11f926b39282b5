package fr.daldafen.hektor.utils;

/**
 * The sort a sort row stands for: the parameter to sort on and the way (a SortingWays name).
 */
public class SortingDetails {

    private String paramName;

    private String orderWay;

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setOrderWay(String orderWay) {
        this.orderWay = orderWay;
    }
}

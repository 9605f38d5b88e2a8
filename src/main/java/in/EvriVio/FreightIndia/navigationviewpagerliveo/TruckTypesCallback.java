package in.EvriVio.FreightIndia.navigationviewpagerliveo;

/**
 * Holds the host and the three arguments, so retry listeners can call fetchItemList again with the
 * same values.
 */
class TruckTypesCallback {
    final String firstValue, secondValue ,thirdValue;
    final PostaLoad host;
    TruckTypesCallback(PostaLoad activity, String first, String second, String third) {
        this.host = activity;
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }
}

package com.galvono;

/**
 * What an adapter learnt about the ad it loaded or showed: the network that served it, its
 * placement there, and its revenue figures.
 */
public class JDThirdPartyAdInfo {
    private final String networkName;
    private final String networkPlacementId;
    private String ecpm;
    private String totalRewardIndex;
    private String totalEcpmSum;

    public JDThirdPartyAdInfo(String networkName, String networkPlacementId, String adUnitId) {
        this.networkName = networkName;
        this.networkPlacementId = networkPlacementId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getTotalRewardIndex() {
        return totalRewardIndex;
    }

    public void setTotalRewardIndex(String totalRewardIndex) {
        this.totalRewardIndex = totalRewardIndex;
    }

    public String getTotalEcpmSum() {
        return totalEcpmSum;
    }

    public void setTotalEcpmSum(String totalEcpmSum) {
        this.totalEcpmSum = totalEcpmSum;
    }
}

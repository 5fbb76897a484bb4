/*
 * Holds the org, cost account and period ids of one closing. The close-account facade matches
 * records on all three ids together.
 */
package kd.macc.sca.common.closeaccount;

/**
 * 结账参数：一个成本账簿的一个期间
 */
public class CostCloseAccountParam {

	/**
	 * Boxed ids stay null until set, so an omitted id is compared as null rather than zero.
	 */
	private Long orgId;
	private Long costAccountId;
	private Long periodId;

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getCostAccountId() {
		return costAccountId;
	}

	public void setCostAccountId(Long costAccountId) {
		this.costAccountId = costAccountId;
	}

	public Long getPeriodId() {
		return periodId;
	}

	public void setPeriodId(Long periodId) {
		this.periodId = periodId;
	}
}

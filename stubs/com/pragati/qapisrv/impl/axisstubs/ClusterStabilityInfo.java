/*
 * Stand-in for com.pragati.qapisrv.impl.axisstubs.ClusterStabilityInfo, a reply of a cluster
 * stability web service whose client no registry serves: a bean that Axis fills from the SOAP
 * reply.
 */
package com.pragati.qapisrv.impl.axisstubs;

/** A cluster of one clustering, with its terms by how stable they are. */
public class ClusterStabilityInfo implements java.io.Serializable {
	private String _clusteringID;
	private String _clusterID;
	private String[] _previouslyStabilizedTerms = new String[0];
	private String[] _freshlyStabilizedTerms = new String[0];
	private String[] _unstableTerms = new String[0];

	public String getClusteringID() {
		return _clusteringID;
	}

	public void setClusteringID(String clusteringID) {
		_clusteringID = clusteringID;
	}

	public String getClusterID() {
		return _clusterID;
	}

	public void setClusterID(String clusterID) {
		_clusterID = clusterID;
	}

	public String[] getPreviouslyStabilizedTerms() {
		return _previouslyStabilizedTerms;
	}

	public void setPreviouslyStabilizedTerms(String[] terms) {
		_previouslyStabilizedTerms = terms;
	}

	public String[] getFreshlyStabilizedTerms() {
		return _freshlyStabilizedTerms;
	}

	public void setFreshlyStabilizedTerms(String[] terms) {
		_freshlyStabilizedTerms = terms;
	}

	public String[] getUnstableTerms() {
		return _unstableTerms;
	}

	public void setUnstableTerms(String[] terms) {
		_unstableTerms = terms;
	}
}

/*
 * Binds a reply carrying policy text under the key Policy, alongside the BaseResponse status
 * fields.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PolicyResponse extends BaseResponse implements Serializable {
	public PolicyResponse() {

	}

	@JsonProperty("Policy")
	String policy;

	public String getPolicy() {
		return policy;
	}

}

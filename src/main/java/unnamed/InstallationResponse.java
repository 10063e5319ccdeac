/*
 * Immutable result of an installation request: the uri, fid, refresh token, auth token and an int
 * response code. equals, hashCode and toString all read the same five fields. A null string or
 * token equals only null, and response code 0 is handled apart from every other code.
 */
package unnamed;

public final class InstallationResponse {
    public final AuthToken authToken;
    public final String fid;
    /**
     * toString shows 0 as null, 1 as OK and 2 as BAD_CONFIG.
     */
    public final int responseCode;
    public final String refreshToken;
    public final String uri;

    public InstallationResponse(String uri, String fid, String refreshToken, AuthToken authToken, int responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InstallationResponse{");
        sb.append("uri=");
        sb.append(this.uri);
        sb.append(", fid=");
        sb.append(this.fid);
        sb.append(", refreshToken=");
        sb.append(this.refreshToken);
        sb.append(", authToken=");
        sb.append(this.authToken);
        sb.append(", responseCode=");
        // The label starts as "null" and is replaced only for 1 and 2, so code 0 and any other
        // code also print as null.
        String str = "null";
        int i = this.responseCode;
        if (i != 0) {
            if (i == 1) {
                str = "OK";
            } else if (i == 2) {
                str = "BAD_CONFIG";
            }
        }
        sb.append(str);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InstallationResponse)) {
            return false;
        }
        InstallationResponse installationResponse = (InstallationResponse) o;
        String str = this.uri;
        if (str == null ? installationResponse.uri == null : str.equals(installationResponse.uri)) {
            String fid = this.fid;
            String refreshToken = this.refreshToken;
            AuthToken authToken = this.authToken;
            if ((fid == null ? installationResponse.fid == null : fid.equals(installationResponse.fid))
                    && (refreshToken == null ? installationResponse.refreshToken == null : refreshToken.equals(installationResponse.refreshToken))
                    && (authToken == null ? installationResponse.authToken == null : authToken.equals(installationResponse.authToken))) {
                int i = this.responseCode;
                // Code 0 matches only code 0; any other value is compared through Log2.equalCodes.
                if (i == 0 ? installationResponse.responseCode == 0 : Log2.equalCodes(i, installationResponse.responseCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int i;
        String str = this.uri;
        int i2 = 0;
        if (str == null) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        // Each field is folded in as (h ^ fieldHash) * 1000003, with null counting as 0, starting
        // from the uri hash XOR 1000003; the products overflow and wrap under int arithmetic.
        int hashCode = (i ^ 1000003) * 1000003;
        hashCode = (hashCode ^ (this.fid == null ? 0 : this.fid.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.refreshToken == null ? 0 : this.refreshToken.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.authToken == null ? 0 : this.authToken.hashCode())) * 1000003;
        int i3 = this.responseCode;
        if (i3 != 0) {
            // Code 0 adds 0 to the final XOR, and any other code adds Log2.codeHash, which matches
            // the same split in equals.
            i2 = Log2.codeHash(i3);
        }
        return hashCode ^ i2;
    }
}

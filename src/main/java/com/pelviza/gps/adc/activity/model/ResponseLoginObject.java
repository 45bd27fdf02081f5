/*
 * Reads the login reply, which carries either an error object or a data object. The data object
 * holds the account, token and organisation fields, the product, category, client, debt and
 * package lists, and the privileges. The nested Data holds the parsed values, and the outer
 * getters flatten it. Each outer getter first checks for a missing data and returns a fixed
 * fallback instead of throwing. Callers can therefore read any field on an error-only reply
 * without a null check on data, but strings and lists then come back null.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * { "data": { "key": number, "orgId": number, "status": number, "token": string,
 * "username": string, "email": string, "clientOs": "ANDROID", "fullname": string,
 * "imageApp": string, "orgName": string, "pushId": string,
 * "products": [...], "categories": [...], "clients": [...], "debts": [...], "packages": [...],
 * "privileges": { "ORDER": number, "AGENT": number, "OVERVIEW": number, ... } } }
 * <p/>
 * { "error": { "code": number, "message": string } }
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseLoginObject {

    @JsonProperty("data")
    private Data data;

    @JsonProperty("error")
    private Error error;

    /**
     * Mirrors the data object from the class comment. Jackson fills it through the field
     * annotations, and setPackages is its only setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Data {

        @JsonProperty("key")
        private int key;

        @JsonProperty("orgId")
        private int orgId;

        @JsonProperty("status")
        private int status;

        @JsonProperty("username")
        private String username;

        @JsonProperty("email")
        private String email;

        /**
         * The JSON key is fullname in lower case, mapped onto fullName.
         */
        @JsonProperty("fullname")
        private String fullName;

        @JsonProperty("token")
        private String token;

        /**
         * The JSON key imageApp is stored as the string imageAppUri, with no URI parsing.
         */
        @JsonProperty("imageApp")
        private String imageAppUri;

        @JsonProperty("orgName")
        private String orgName;

        @JsonProperty("clientOs")
        private String clientOs;

        @JsonProperty("pushId")
        private String pushId;

        @JsonProperty("products")
        private ArrayList<Product> products;

        @JsonProperty("categories")
        private ArrayList<Category> categories;

        /**
         * The JSON key clients is read into this list of Agent, and getAgents exposes it under
         * that name.
         */
        @JsonProperty("clients")
        private ArrayList<Agent> agents;

        @JsonProperty("debts")
        private ArrayList<Debt> debts;

        @JsonProperty("packages")
        private ArrayList<Package> packages;

        /**
         * The JSON key privileges fills one Privilege object; the key name is plural but the field
         * holds a single object.
         */
        @JsonProperty("privileges")
        private Privilege privilege;

        public int getKey() {
            return key;
        }

        public int getOrgId() {
            return orgId;
        }

        public int getStatus() {
            return status;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getFullName() {
            return fullName;
        }

        public String getToken() {
            return token;
        }

        public String getImageAppUri() {
            return imageAppUri;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getPushId() {
            return pushId;
        }

        public String getClientOs() {
            return clientOs;
        }

        public ArrayList<Product> getProducts() {
            return products;
        }

        public ArrayList<Category> getCategories() {
            return categories;
        }

        public ArrayList<Agent> getAgents() {
            return agents;
        }

        public ArrayList<Debt> getDebts() {
            return debts;
        }

        public ArrayList<Package> getPackages() {
            return packages;
        }

        public void setPackages(ArrayList<Package> packages) {
            this.packages = packages;
        }

        public Privilege getPrivilege() {
            return privilege;
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * With no data, this returns -1, and so does getOrgId. For example, an error-only reply makes
     * getKey() return -1.
     */
    public int getKey() {
        return getData() == null ? -1 : getData().getKey();
    }

    public int getOrgId() {
        return getData() == null ? -1 : getData().getOrgId();
    }

    /**
     * Falls back to 0 when data is missing, so a caller cannot tell a missing data from a status
     * of 0.
     */
    public int getStatus() {
        return getData() == null ? 0 : getData().getStatus();
    }

    public String getUsername() {
        return getData() == null ? null : getData().getUsername();
    }

    public String getEmail() {
        return getData() == null ? null : getData().getEmail();
    }

    public String getFullName() {
        return getData() == null ? null : getData().getFullName();
    }

    public String getToken() {
        return getData() == null ? null : getData().getToken();
    }

    public String getImageAppUri() {
        return getData() == null ? null : getData().getImageAppUri();
    }

    public String getOrgName() {
        return getData() == null ? null : getData().getOrgName();
    }

    public String getPushId() {
        return getData() == null ? null : getData().getPushId();
    }

    public String getClientOs() {
        return getData() == null ? null : getData().getClientOs();
    }

    public ArrayList<Product> getProducts() {
        return getData() == null ? null : getData().getProducts();
    }

    public ArrayList<Category> getCategories() {
        return getData() == null ? null : getData().getCategories();
    }

    public ArrayList<Agent> getAgents() {
        return getData() == null ? null : getData().getAgents();
    }

    public ArrayList<Debt> getDebts() {
        return getData() == null ? null : getData().getDebts();
    }

    public ArrayList<Package> getPackages() {
        return getData() == null ? null : getData().getPackages();
    }

    /**
     * Null both when data is missing and when data has no privileges key. Privilege defaults, such
     * as RESOLUTION at 1, only apply once a privileges object is present.
     */
    public Privilege getPrivilege() {
        return getData() == null ? null : getData().getPrivilege();
    }

    public Error getError() {
        return error;
    }

    /**
     * Returns 0 when there is no error object, not the 200 that the other data/error replies in
     * this package return. Success checks on this class must therefore compare with 0.
     */
    public int getErrorCode() {
        return getError() == null ? 0 : getError().getCode();
    }

    /**
     * Null when no error object came back, so it is only meaningful when getErrorCode is not 0.
     */
    public String getErrorMessage() {
        return getError() == null ? null : getError().getMessage();
    }
}

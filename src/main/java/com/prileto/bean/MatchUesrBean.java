/*
 * Serializable reply shape: a code, a message and a list of user records whose fields are all
 * strings.
 */
package com.prileto.bean;

import java.io.Serializable;
import java.util.List;

public class MatchUesrBean implements Serializable{
    private static final long serialVersionUID = 1L;

    public String code;
    public String message;
    public List<UserMa> users;
    
    
    /**
     * This is an inner, not static, class, so each UserMa holds a hidden reference to an enclosing
     * MatchUesrBean. Serializing a UserMa therefore serializes that outer object too.
     */
    public class UserMa implements Serializable {

        private static final long serialVersionUID = 7095691969782061371L;
        public String city;
        public String email;
        public String gender;
        public String handicap;
        public String headpic;
        public String mobile;
        public String name;
        public String nickname;
        public String point;
        public String province;
        public String team;
        public String username;
        public String usertype;
    }
    
    
}

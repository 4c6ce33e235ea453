/*
 * Holds a name and a list of certificates, each with a cert_name and a ctime string.
 */
package com.syridex.englishnew.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class CertList implements UnMix {

    public String name;
    public List<Cert> cert_list;

    public static class Cert implements UnMix {
        public String cert_name;
        public String ctime;
    }


}

// Stand-in for the QQ Connect SDK (not served by any registry): the app only keeps an instance.
package com.tencent.tauth;

public class Tencent {
}

// Stand-in for ADAL's PromptBehavior (a sign-in service, not served here).
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Always
}

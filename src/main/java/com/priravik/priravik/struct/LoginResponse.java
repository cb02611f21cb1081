package com.priravik.priravik.struct;

import com.priravik.priravik.struct.login.AboutApplicationLink;
import com.priravik.priravik.struct.login.HeaderNotification;
import com.priravik.priravik.struct.login.LoginResponseFlags;

import java.util.List;

/**
 * The answer to hello: whether the user is signed in, their profile names, city and flags, the
 * WebSocket to open, and what the app must still ask for (update, required profile fields).
 */
public class LoginResponse {

    public Boolean authorized;
    public String message;
    public String updateUrl;
    public Long userId;
    public String token;
    public String code;
    public String name;
    public String surname;
    public String patronymic;
    public String email;
    public String birth;
    public String phone;
    public String photoUrl;
    public String picture;
    public City city;
    public SocketToolkit socketToolkit;
    public Flags flags;
    public LoginResponseFlags loginFlags;
    public List<RequiredProfileField> requiredProfileFields;
    public Boolean isVerified;
    public Boolean isTrackingEnabled;
    public RoutePointResponse routePoint;
    public CustomSplashSettings customSplash;
    public Logo logo;
    public List<KeyValue> positiveKeys;
    public List<KeyValue> negativeKeys;
    public String callCenterNumber;
    public HeaderNotification headerNotification;
    public HelloMenu helloMenu;
    /** The links listed on the About screen. */
    public List<AboutApplicationLink> aboutLinks;
    /** The terms of use shown under the login form, as HTML. */
    public String termsText;
    /** The menu's call-centre number; the general one ({@link #callCenterNumber}) when it is blank. */
    public String menuHeader;
    /** The server's clock when it answered, in ms since 1970. */
    public Long serverTime;

    /** The account this reply describes: its id, phone, pictures and city. */
    public User getUser() {
        User user = new User();
        user.userId = userId;
        user.phone = phone;
        user.photoUrl = photoUrl;
        user.picture = picture;
        user.city = city;
        return user;
    }

    public String getMenuHeader() {
        return menuHeader;
    }

    public String getHeader() {
        return callCenterNumber;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public String token() {
        return token;
    }

    public Long userId() {
        return userId;
    }

    public Flags getFlags() {
        return flags;
    }

    public List<RequiredProfileField> getRequiredProfileFields() {
        return requiredProfileFields;
    }

    public HelloMenu getHelloMenu() {
        return helloMenu;
    }

    /** Switches of the account: profile deletion and recovery (1 = on), CPF check, payments. */
    public static class Flags {
        public Integer profileDeletion;
        public Integer profileRecovery;
        public Boolean cpfCheck;
        public Boolean paymentEnabled;
        public Boolean isCompleted;
        public Boolean openAddressSearch;
        public Boolean newDesign;
        public Integer menuFlag;
        public Boolean addressesListOnDeparture;
        public Boolean addressesListOnDestination;

        public Integer getMenuFlag() {
            return menuFlag;
        }

        public Boolean getPaymentEnabled() {
            return paymentEnabled;
        }
    }

    /** The logo the splash screen shows. */
    public static class Logo {
        public String type;
    }

    /** The menu's state from hello: whether its button gets a badge, and its links. */
    public static class HelloMenu {
        public Boolean showBadge;
        public List<LinkItem> links;

        public Boolean getShowBadge() {
            return showBadge;
        }

        public List<LinkItem> getLinks() {
            return links;
        }
    }
}

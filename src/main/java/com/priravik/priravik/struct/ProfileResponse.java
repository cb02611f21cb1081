/*
 * Holds the user's profile as public, mostly nullable fields that the setters overwrite one at a
 * time. A profile starts either empty or from a LoginResponse, which fills only the name parts,
 * email, birth, the confirmed flag and the city. Copies come from clone, which hands the whole
 * object to JsonParcelable.copy instead of Object.clone.
 */
package com.priravik.priravik.struct;

/** The user's profile as the profile screen edits it and sends it back. */
public class ProfileResponse implements Cloneable {

    public Long id;
    public String name;
    public String surname;
    public String patronymic;
    public String nickname;
    public String email;
    public Integer emailFlag;
    public String birth;
    public String gender;
    public String genderName;
    public String identityCard;
    public String cpf;
    public String documentNumber;
    public String referralCode;
    public String city;
    public Integer cityId;
    public Boolean confirmed;
    public Boolean flag;
    public Boolean isBlocked;
    public Double distance;
    public Integer notificationsEnabled;
    public Boolean profileDeletionEnabled;
    public Boolean profileRecoveryEnabled;
    public Boolean cpfCheckEnabled;

    public ProfileResponse() {
    }

    /** The profile as far as the hello answer tells it. */
    public ProfileResponse(LoginResponse authResult) {
        // Needs a non-null authResult. Every field it does not copy, such as id, nickname and the
        // enabled flags, stays null.
        name = authResult.name;
        surname = authResult.surname;
        patronymic = authResult.patronymic;
        email = authResult.email;
        birth = authResult.birth;
        confirmed = authResult.isVerified;
        // With no city in the answer, cityId and city both stay null, so the pair is never half
        // filled.
        cityId = authResult.city == null ? null : authResult.city.id;
        city = authResult.city == null ? null : authResult.city.getName();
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

    /**
     * Writes the same name field that getName reads.
     */
    public void setFirstName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    /**
     * Takes a primitive, so after any call the Integer field is never null.
     */
    public void setNotificationsEnabled(int enabled) {
        this.notificationsEnabled = enabled;
    }

    /**
     * Like the other boolean setters below, it boxes a primitive, so these setters cannot set a
     * flag back to null.
     */
    public void setProfileDeletionEnabled(boolean enabled) {
        this.profileDeletionEnabled = enabled;
    }

    public void setProfileRecoveryEnabled(boolean enabled) {
        this.profileRecoveryEnabled = enabled;
    }

    public void setCpfCheckEnabled(boolean enabled) {
        this.cpfCheckEnabled = enabled;
    }

    @Override
    public ProfileResponse clone() {
        // Does not go through super.clone, so no CloneNotSupportedException can arise here.
        return JsonParcelable.copy(this);
    }
}

package com.hk515.entity;

import java.io.Serializable;

/**
 * Serializable record of one treatment card: hospital name and id, card type, id, name and number,
 * and the member's id and name, all Strings behind direct getters and setters.
 */
public class CardInfo implements Serializable { 
  /**
   * Fixed at 1L, so stored or passed instances keep deserializing while this value stays
   * unchanged, even after compatible field additions.
   */
  private static final long serialVersionUID = 1L;
  private String HospitalName;
  
  private String TreatmentCardType;
  
  /**
   * TreatmentCardId and TreatmentCardNum are distinct fields with separate accessors; nothing here
   * keeps them in sync.
   */
  private String TreatmentCardId;
  
  private String TreatmentCardName;
  
  private String TreatmentCardNum;
  
  private String HospitalID;
  
  private String MemberId;

  private String MemberName;
  
  /**
   * 就诊卡号
   * @return
   */
  public String getTreatmentCardNum(){
      return TreatmentCardNum;
  }
  
  public void setTreatmentCardNum(String paramTreatmentCardNum){
      TreatmentCardNum = paramTreatmentCardNum;
  }
  
  /**
   * 关联医院
   * @return
   */
  public String getHospitalName(){
      return HospitalName;
  }
  
  public void setHospitalName(String paramHospitalName){
      HospitalName = paramHospitalName;
  }

  
  
  /**
   * These accessors spell the suffix as ID in capitals, unlike getMemberId, so callers must match
   * that spelling.
   */
  public String getHospitalID(){
    return HospitalID;
}

public void setHospitalID(String paramHospitalID){
    HospitalID = paramHospitalID;
}

/**
   * 卡类型
   * @return
   */
  public String getTreatmentCardType(){
      return TreatmentCardType;
  }
  
  public void setTreatmentCardType(String paramTreatmentCardType){
      TreatmentCardType = paramTreatmentCardType;
  }
  
  public String getTreatmentCardName(){
      return TreatmentCardName;
  }
  
  public void setTreatmentCardName(String paramTreatmentCardName){
      TreatmentCardName = paramTreatmentCardName;
  }
  
  public String getTreatmentCardId(){
      return TreatmentCardId;
  }
  
  public void setTreatmentCardId(String paramTreatmentCardId){
      TreatmentCardId = paramTreatmentCardId;
  }

  public String getMemberId(){
      return MemberId;
  }

  public void setMemberId(String paramMemberId){
      MemberId = paramMemberId;
  }
  
  public String getMemberName(){
      return MemberName;
  }

  public void setMemberName(String paramMemberName){
      MemberName = paramMemberName;
  }
}

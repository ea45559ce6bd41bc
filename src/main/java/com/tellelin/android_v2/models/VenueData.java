/*
 * Mutable holder for one venue: name, suburb, address, distance, logo file name and URL, an offer
 * count, its offer ids, a venue id, a page number and six flags for the kinds of offers it has.
 * Accessors store and return fields unchanged, and the offer count and id list are separate fields
 * that nothing keeps in step.
 */
package com.tellelin.android_v2.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Model representing a venue
 */
public class VenueData {

   private String mName;
   private String mSuburb;
   private String mAddress;
   /**
    * Boxed Integer, unlike the primitive venue id and page, so it reads null until set.
    */
   private Integer mNoOffersForTheVenue;
   private String mDistance;
   private String mlogoFileName;
   private String mLogoUrl;
   /**
    * Starts as an empty list, so getOfferIds returns a usable list before any setter call; the
    * getter hands back this same list object, so adding to it changes the venue, and setOfferIds
    * replaces the reference, null included.
    */
   private List<Integer> mOfferIds = new ArrayList<>();
   /**
    * Primitive int, so an unset venue id reads as 0 rather than null, and cannot be told apart
    * from a real id of 0.
    */
   private int mVenueId;
   /**
    * These flags are primitive booleans defaulting to false, so a venue whose flag was never set
    * reports that it lacks that kind of offer.
    */
   private boolean mHasDeal;
   private boolean mHasStamps;
   private boolean mHasPrepay;
   private boolean mHasVip;
   private boolean mHasPoints;
   private boolean mHasCheckin;

   private int mPage;

   public String getmAddress() {
      return mAddress;
   }

   public void setmAddress(String mAddress) {
      this.mAddress = mAddress;
   }

   public boolean isHasPrepay() {
      return mHasPrepay;
   }

   public void setHasPrepay(boolean mHasPrepay) {
      this.mHasPrepay = mHasPrepay;
   }

   public String getName() {
         return mName;
      }

      public void setName(String name) {
         this.mName = name;
      }



      public String getSuburb() {
         return mSuburb;
      }

      public void setSuburb(String suburb) {
         this.mSuburb = suburb;
      }


      public String getDistance() {
         return mDistance;
      }

      public void setDistance(String distance) {
         this.mDistance = distance;
      }

      public String getMlogoFileName() {
         return mlogoFileName;
      }

      public void setMlogoFileName(String logo_file_name) {
         this.mlogoFileName = logo_file_name;
      }

      public String getLogoUrl() {
         return mLogoUrl;
      }

      public void setLogoUrl(String logo_url) {
         this.mLogoUrl = logo_url;
      }

      public Integer getNoOffersForTheVenue() {
         return mNoOffersForTheVenue;
      }

      public void setNoOffersForTheVenue(final Integer NoOfferForTheVenue) {
         mNoOffersForTheVenue = NoOfferForTheVenue;
      }

      public int getVenueId() {
         return mVenueId;
      }

      public void setVenueId(final int id) {
         mVenueId = id;
   }

      public int getPage() {
         return mPage;
      }

      public void setPage(final int page) {
         mPage = page;
      }

      public List<Integer> getOfferIds() { return mOfferIds; }

      public void setOfferIds(final List<Integer> ids) { mOfferIds = ids; }

      public boolean isHasDeal() {
         return mHasDeal;
      }

      public void setHasDeal(boolean hadDeal) {
         this.mHasDeal = hadDeal;
      }

      public boolean isHasStamps() {
         return mHasStamps;
      }

      public void setHasStamps(boolean hasStamps) {
         this.mHasStamps = hasStamps;
      }

      public boolean isHasVip() {
         return mHasVip;
      }

      public void setHasVip(boolean hasVip) {
         this.mHasVip = hasVip;
      }

      public boolean isHasPoints() {
         return mHasPoints;
      }

      public void setHasPoints(boolean hasPoints) {
         this.mHasPoints = hasPoints;
      }

      public boolean isHasCheckin() {
         return mHasCheckin;
      }

      public void setHasCheckin(boolean hasCheckin) {
         this.mHasCheckin = hasCheckin;
      }
}

/*
 * Keeps a label's name and current member list next to a snapshot of the name and of copied
 * members, so the current state can be compared with the snapshot later. The list-taking
 * constructor and setListMember fill the snapshot with new FriendEntity objects built from each
 * member, while setNewMembers and setLabelName change only the current values.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LabelEntity implements Serializable
{
	private String labelName;
	private List<FriendEntity> listMember = new ArrayList<FriendEntity>();
	private int count;
	private int id;
	private int ownerId;
	private long createTime;
	private String prevLabelName;
	/**
	 * Starts empty and only grows through the list-taking constructor and setListMember, unless it
	 * is replaced whole by setLstPrevMenber.
	 */
	private List<FriendEntity> lstPrevMenber = new ArrayList<FriendEntity>();
	
	public LabelEntity()
	{
		
	}

	public LabelEntity(String name)
	{
		this.labelName = name;
		this.prevLabelName = name;
	}
	public LabelEntity(String name, List<FriendEntity> listMember)
	{
		this.labelName = name;
		this.prevLabelName = name;
		// The caller's list is kept by reference as the current members; only the snapshot holds
		// new objects.
		this.listMember = listMember;
		if(listMember != null)
		{
			for (int i = 0; i < listMember.size(); i++) 
			{
				FriendEntity temp = listMember.get(i);
				// Each copy gets the member's fields, with its date time passed through
				// Utils.getDateFormate; the contact id is set afterwards because this constructor
				// call does not pass it.
				FriendEntity newFriend = new FriendEntity(temp.getId(),temp.getNickname(),
						temp.getPortraitUrl(),temp.getPhoneNum(),Utils.getDateFormate(temp.getDateTime())							
						,temp.getLastMessage(),temp.getUnReadCount(),temp.getUserRole());
				newFriend.setContactId(temp.getContactId());
				lstPrevMenber.add(newFriend);
			}
			
		}
	}
    /**
     * Replaces the current members without touching the snapshot.
     */
    public void setNewMembers(List<FriendEntity> lstMembers){
    	listMember = lstMembers;
    }
	public String getPrevLabelName() {
		return prevLabelName;
	}
	public void setPrevLabelName(String prevLabelName) {
		this.prevLabelName = prevLabelName;
	}
	

	public List<FriendEntity> getLstPrevMenber() {
		return lstPrevMenber;
	}

	public void setLstPrevMenber(List<FriendEntity> lstPrevMenber) {
		this.lstPrevMenber = lstPrevMenber;
	}

	public int getCount()
    {
        return count;
    }
    
    public void setCount(int count)
    {
        this.count = count;
    }
    
    public List<FriendEntity> getListMember()
    {
        return listMember;
    }
    
    public void setListMember(List<FriendEntity> listMember)
    {
        this.listMember = listMember;
        // Copies are appended to what the snapshot already holds, so two calls with two members
        // each leave four entries there; a null list sets the members to null and leaves the
        // snapshot unchanged.
        if(listMember != null)
		{
			for (int i = 0; i < listMember.size(); i++) 
			{
				FriendEntity temp = listMember.get(i);
				FriendEntity newFriend = new FriendEntity(temp.getId(),temp.getNickname(),
						temp.getPortraitUrl(),temp.getPhoneNum(),Utils.getDateFormate(temp.getDateTime())							
						,temp.getLastMessage(),temp.getUnReadCount(),temp.getUserRole());
				newFriend.setContactId(temp.getContactId());
				lstPrevMenber.add(newFriend);
			}
			
		}
    }
    
    public String getLabelName()
    {
        return labelName;
    }
    
    public void setLabelName(String name)
    {
        this.labelName = name;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public long getCreateTime()
    {
        return createTime;
    }
    
    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }
    
    public int getOwnerId()
    {
        return ownerId;
    }
    
    public void setOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }
        
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("AllFlagsEntity [name=").append(labelName);
        builder.append(", listMember=").append(listMember);
        builder.append("]");
        return builder.toString();
    }
}

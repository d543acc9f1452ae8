/*
 * Synchronizes a list of users into PEOPLE and their permission links in USER_PERMISSION, and
 * loads a user by password or ID with permissions attached. persistUsers hands each user to
 * persistUser, which checks for an existing ID and then calls updateUser or addUser. An update
 * reconciles permissions through persistPermissions, while an insert adds every listed permission.
 * All methods share one pst field, so each one finishes with its statement before calling another
 * that reassigns it; commits happen inside addUser, updateUser and addUserPermission.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Permission;
import com.brivevio.modeles.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DatalogicUsers extends DataLogic {
     
    /**
     * Reassigned by every method, including nested calls, so it holds only the last prepared
     * statement.
     */
    private PreparedStatement pst ;
    
    public DatalogicUsers(){
        
    }
    /**
     * Add user to the PEOPLE table
     */
    
    private void addUser(User currentUser) throws SQLException{
            
        
        
        // REMOVEDAT is stored as a date only: getYear, getMonth and getDate feed the deprecated
        // java.sql.Date constructor with the same offsets it expects, so the time of day is
        // dropped (15:30 becomes midnight of that day), and a null removal date stays null.
        Date date_delete = currentUser.getRemoved_at();
        final java.sql.Date date_delete_select ;
        
        if ( date_delete != null ){
           date_delete_select = new java.sql.Date(date_delete.getYear(), date_delete.getMonth(), date_delete.getDate() );
        }else{
            date_delete_select = null;
        }
        
        connection.setAutoCommit(false);
        
        String SQL = "INSERT INTO PEOPLE (ID, NAME, APPPASSWORD, ROLE , HIDDEN , REMOVED , DISABLED ,  REMOVEDAT ) VALUES (?, ?, ?, ? , ? , ? , ? , ?)";  
        pst = connection.prepareStatement(SQL);
         
        pst.setString(1, currentUser.getId());
        pst.setString(2, currentUser.getName());
        pst.setString(3, currentUser.getPassword());
        pst.setString(4, currentUser.getRole());
        pst.setBoolean(5, currentUser.isHidden());
        pst.setBoolean(6, currentUser.isRemoved());
        pst.setBoolean(7, currentUser.isDisabled());
        pst.setDate(8, date_delete_select);
        pst.executeUpdate();
        // The PEOPLE row is committed before any permission is inserted, and each
        // addUserPermission commits on its own, so a failure part way through leaves the user with
        // only the permissions inserted so far.
        connection.commit();
        //Insert permissions 
        if(currentUser.getPermissions() != null && currentUser.getPermissions().size() > 0){
            System.out.println("user name : " + currentUser.getName() );
            System.out.println("permission size : " + currentUser.getPermissions().size() );

            for ( Permission permission : currentUser.getPermissions() ) {
                
                addUserPermission(currentUser, permission);
            }
        }

    }
    
    /**
     * update user 
     * @param currentUser
     * @throws SQLException 
     */
    final public void updateUser(User currentUser ) throws SQLException{
        
        
        
        // Same date-only conversion of the removal date as in addUser.
        Date date_delete = currentUser.getRemoved_at();
        final java.sql.Date date_delete_select ;
        if ( date_delete != null ){
           date_delete_select = new java.sql.Date(date_delete.getYear(), date_delete.getMonth(), date_delete.getDate() );
        }else{
            date_delete_select = null;
        }
        
        connection.setAutoCommit(false);
        String SQL = "UPDATE PEOPLE SET  NAME = ?, APPPASSWORD = ?, ROLE = ? , HIDDEN = ? , REMOVED = ? , DISABLED = ? , REMOVEDAT = ?  WHERE id = ?";
        pst = connection.prepareStatement(SQL);
         
        pst.setString(1, currentUser.getName());
        pst.setString(2, currentUser.getPassword());
        pst.setString(3, currentUser.getRole());
        pst.setBoolean(4, currentUser.isHidden());
        pst.setBoolean(5, currentUser.isRemoved());
        pst.setBoolean(6, currentUser.isDisabled());
        pst.setDate(7, date_delete_select);
        pst.setString(8, currentUser.getId());
        
        pst.executeUpdate();
        // update or delete users permissions .
        if (currentUser.getPermissions() != null)
            persistPermissions(currentUser);
        // A null permission list leaves stored permissions untouched, while an empty one removes
        // them all. If persistPermissions inserts anything, addUserPermission has already
        // committed this update and earlier deletes, and this commit covers the rest.
        connection.commit();

    }

    /**
     * 
     * @param password String 
     * @return User
     * @throws SQLException 
     */
    public User getUserByPassword(String password) throws SQLException {
        // If several users share a password, the first row returned wins; no match returns null.
        pst = connection.prepareStatement("SELECT ID , NAME, APPPASSWORD, ROLE , HIDDEN , REMOVED , DISABLED ,  REMOVEDAT FROM PEOPLE WHERE APPPASSWORD = ? ");

        pst.setString(1, password);
        final ResultSet res = pst.executeQuery();

        User user = null;
        if (res.next()) {
            user = User.getUsersfromRS(res);
        }
        res.close();
        if(user != null){
            user.setPermissions(getPermissionByUser(user.getId()));
        }
        return user;
    }
     /**
     * Returns the id of the user if it exists, otherwise an empty string.
     * @throws SQLException 
     */
    
    private String getUserById(String idUser) throws SQLException{        
        
        // Returns the stored ID when a row exists and an empty string otherwise; persistUser uses
        // this to choose between update and insert.
        pst = connection.prepareStatement("SELECT ID FROM PEOPLE WHERE ID = ? ");       
        pst.setString(1, idUser);
        final ResultSet res = pst.executeQuery();
        String fidUser = "";
        if (res.next()) {            
            fidUser = res.getString("ID") ;
        }
        res.close();
        return fidUser;
    }
    
  
    
    
    private void persistUser(User currentUser) throws SQLException{
        
        String idUser = getUserById(currentUser.getId()) ; 
        
        // A found ID goes to updateUser and none to addUser, so persisting the same list twice
        // updates rather than inserts again.
        if (idUser != "" ){
            updateUser(currentUser);
        }else{
            addUser(currentUser);
        }
        
    }
     /**
     * insert user permission 
     * @param currentUser
     * @param currentPermission
     * @exception SQLException 
     */ 
    private void addUserPermission(User currentUser, Permission currentPermission) throws SQLException{
        // Committing here also commits pending work from the caller's transaction, such as
        // updateUser's row update and earlier permission deletes.
        connection.setAutoCommit(false);
        System.out.println("permission.getId() : " + currentPermission.getId() );
        String SQL = "INSERT INTO USER_PERMISSION (IDUSER, IDPERMISSION) VALUES (?, ?)";
        pst = connection.prepareStatement(SQL);
         
        pst.setString(1, currentUser.getId());
        pst.setString(2, currentPermission.getId());
        pst.executeUpdate();     
        connection.commit();
       
    }
    
    /**
     * Does not commit; the delete becomes permanent with the next commit, in updateUser or an
     * addUserPermission call.
     */
    private void deleteUserPermission(User currentUser, Permission currentPermission) throws SQLException{
        
        String SQL = "DELETE FROM USER_PERMISSION WHERE IDUSER = ? AND IDPERMISSION = ? ";
        pst = connection.prepareStatement(SQL);
         
        pst.setString(1, currentUser.getId());
        pst.setString(2, currentPermission.getId());
        pst.executeUpdate();     
    
    }
    
    /**
     * Joins PERMISSIONS with USER_PERMISSION so each row holds a full permission of this user;
     * returns an empty list, never null, when there are none.
     */
    public List<Permission> getPermissionByUser(String userId) throws SQLException{        
        pst = connection.prepareStatement("SELECT * FROM PERMISSIONS P, USER_PERMISSION U WHERE P.ID = U.IDPERMISSION  AND U.IDUSER = ?");
        pst.setString(1, userId);
        final ResultSet res = pst.executeQuery() ;          
        final List<Permission> permissions = new ArrayList<Permission>();
                    
            while(res.next()){
                permissions.add(Permission.getPermissionsfromRS(res));
            }
        res.close();
        
        return permissions;
    }
    
    private void persistPermissions(User currentUser) throws SQLException{
        
        // Stored permissions are fetched once and compared by ID with the user's list, and
        // Objects.equals lets two null IDs match. For example, stored {A, B} and given {B, C}
        // deletes A, inserts C and leaves B alone.
        final List<Permission> userPermissions = getPermissionByUser(currentUser.getId());
        /*
            Verifier si les permissions existent , si elles n'existent pas les supprimer
        */
        for (Permission userPermission: userPermissions) {
            int found = -1 ;
            for (Permission permission : currentUser.getPermissions()) {
                if(Objects.equals(userPermission.getId(), permission.getId()))
                    found = 1;
            }
            if ( found == -1){
                deleteUserPermission(currentUser, userPermission);
            }
        }
        
        /*
            verifier si la permission est dans la liste des permission, à la fin enregistrer
        */
        
        for (Permission permission : currentUser.getPermissions()) {
            // The stored list is not refreshed inside this loop, so an ID repeated in the given
            // list and not yet stored is inserted once per occurrence.
            int found = -1;
            for (Permission userPermission : userPermissions) {
                if(Objects.equals(permission.getId(), userPermission.getId()))
                    found = 1;
            }
            if( found == -1){
                addUserPermission(currentUser, permission);
            }
        }
    }
    /**
     * synchronize the given users with the PEOPLE table
     * @param users 
     * @throws SQLException 
     */
     public void persistUsers(List<User> users) throws SQLException{
    
        // Users are handled in list order; an SQLException stops the loop with earlier users
        // already committed, and an empty list only logs.
        for (User user : users) {
            persistUser(user); 
        }        
        System.out.println("+ end synchro users");
    }
     
    public User getUserByID(String id_user) throws SQLException {

        pst = connection.prepareStatement("SELECT ID , NAME, APPPASSWORD, ROLE , HIDDEN , REMOVED , DISABLED ,  REMOVEDAT FROM PEOPLE WHERE ID = ? ");

        pst.setString(1, id_user);
        final ResultSet res = pst.executeQuery();

        User user = null;
        if (res.next()) {
            user = User.getUsersfromRS(res);
        }
        res.close();
        if(user != null){
            user.setPermissions(getPermissionByUser(user.getId()));
        }
        pst.close();
        return user;
    }  
    
    
}

/*
 * Keeps a local SQLite record, keyed by product id, in two tables of "mydatabase": "data" holds a
 * type string per product and "productsopned" holds bare product ids. Inserts add rows without
 * checking for an existing one, so a product can have several rows. getLikeType then reads the
 * last match, while getproductstatus only counts matches. deletedata removes every "data" row for
 * a product.
 */
package com.calvilor.lmarket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvilor.lmarket.pojo.productlikepojo;

import java.util.ArrayList;

public class dbHelper extends SQLiteOpenHelper {
    private static String dbname="mydatabase";
    private static int dbvirsion=1;
    private static String tbname="data";
    private static String tbname2="productsopned";
    private static String uid="id";
    private static String productid="productid";
    private static String type="type";
    ArrayList<productlikepojo> ar;
    dbHelper(Context c) {
        super(c, dbname, null, dbvirsion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created, so while the version stays 1, column
        // changes here reach only new installs.
        String sq="create table "+tbname+" ("+uid+" integer primary key autoincrement, "+productid+" varchar(30), " +type+" varchar(400))";
        sqLiteDatabase.execSQL(sq);
        String sq1="create table "+tbname2+" ("+uid+" integer primary key autoincrement, "+productid+" varchar(30))";
        sqLiteDatabase.execSQL(sq1);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void insertdata(productlikepojo p){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(productid,p.getProductid());
        cv.put(type,p.getType());
        db.insert(tbname,null,cv);





    }
    /**
     * The SQL is built from an int, so only numeric product ids can match. Every "data" row with
     * that id is deleted, and "productsopned" is left as it is.
     */
    public void deletedata(int id){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from "+tbname+" where "+productid+"="+id);
    }




    /**
     * Returns the type value. Index 2 is the type column, after id and productid in the create
     * statement. With no match it returns "no".
     */
    public String getLikeType(String productid1) {
        String countQuery = "SELECT  * FROM " + tbname +" where "+productid+"=?";
        Log.d("Query",countQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        // The product id is bound to the ? placeholder, so it is compared as a string against the
        // varchar column.
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(productid1)});
        int count = cursor.getCount();
        String result="";
        while(cursor.moveToNext()){
            result=cursor.getString(2);
        }
        cursor.close();

        // returns the stored type of the last matching row
        if(count>0){
        return result;
        }else {
            return "no";
        }
    }

    /**
     * Adds one row per call, so recording the same product twice gives two rows; getproductstatus
     * still answers "yes" either way.
     */
    public void insertdata2(productlikepojo p){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(productid,p.getProductid());
        db.insert(tbname2,null,cv);




    }

    public String getproductstatus(String productid1) {
        String countQuery = "SELECT  * FROM " + tbname2 +" where "+productid+"=?";
        Log.d("Query",countQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the match count is used, so the cursor is closed before the answer is chosen.
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(productid1)});
        int count = cursor.getCount();
        cursor.close();

        if(count>0){
            return "yes";
        }else {
            return "no";
        }
    }
}

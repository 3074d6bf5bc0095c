package SeldeNor;

/**
 * The linear system's script, run after "n=..", the w[r,c], the a[r,c] and the b[r] the rows
 * give: Gauss elimination, each column's largest |a| brought to the diagonal first, then
 * x[n] .. x[1] from the last row up, written after "x[1]:=" .. "x[9]:=" (rows above n stay empty).
 */
final class SourceFooter
{
    final String text = "\rk=1\rrepeat\ri=k+1\rrepeat\rt=(abs(a[i,k])>abs(a[k,k]));j=k\rrepeat"
            + "\ru=a[k,j];a[k,j]=u+t*(a[i,j]-u);a[i,j]=a[i,j]+t*(u-a[i,j]);j=j+1\runtil j>n"
            + "\ru=b[k];b[k]=u+t*(b[i]-u);b[i]=b[i]+t*(u-b[i]);i=i+1\runtil i>n"
            + "\ri=k+1\rrepeat\rm=a[i,k]/a[k,k];j=k\rrepeat\ra[i,j]=a[i,j]-m*a[k,j];j=j+1\runtil j>n"
            + "\rb[i]=b[i]-m*b[k];i=i+1\runtil i>n\rk=k+1\runtil k>n-1"
            + "\rj=1\rrepeat\rx[j]=0;j=j+1\runtil j>n"
            + "\ri=n\rrepeat\rs=b[i];j=i\rrepeat\rs=s-a[i,j]*x[j];j=j+1\runtil j>n\rx[i]=s/a[i,i];i=i-1\runtil i<1"
            + "\rx[1]:=\rx[2]:=\rx[3]:=\rx[4]:=\rx[5]:=\rx[6]:=\rx[7]:=\rx[8]:=\rx[9]:=\r\f";
}
